/*
 * Holds one cartoon entry as plain fields filled through setters. It carries the text shown in
 * lists and on the details page, image and thumbnail addresses, and an ordered list of episode
 * video addresses. It also holds the update label, total episode count, recommendation flag and
 * the viewing history timestamp and episode. Text fields start as empty strings, so getters return
 * "" until a setter stores something else.
 */
package com.evrelin.cartoon.ui;

import java.util.ArrayList;

public class KumiGridItemInfo
{
   private static final String TAG = "KumiGridItemInfo";

   /**
    * Episode addresses in insertion order; the index given to getVideoUrlOfIndex is the order in
    * which setVideoUrl calls added them.
    */
   private final ArrayList<String>     m_VideoUrlArray = new ArrayList<String>();
   private       String                m_strTitle = "";
   private       String                m_strLanguage = "";
   private       String                m_strAge = "";
   private       String                m_strFavor = "";
   private       String                m_strLocale = "";
   private       String                m_strDescription = "";
   private       String                m_strCatgory = "";
   private       String                m_strYearDistribute = "";
   private       String                m_strThumbUrl = "";
   private       String                m_strImageUrl = "";
   /**
    * "0" hides the update label in both the list and the introduction page.
    */
   private       String                m_strVideoUpdateTo = "";
   /**
    * An empty value means no viewing history; the list adapter uses it to choose between play and
    * continue.
    */
   private       String                m_strTimeStamp = "";
   private       String                m_strCopyRight = "";
   private       boolean               m_bIsRecommended = false;
   private       int                   m_iVideoTotalCount = 0;
   /**
    * Episode to resume from; the list adapter reads it only when the timestamp is not empty.
    */
   private       int                   m_iHisIndex = 0;

   public String getCopyRight()
   {
      return m_strCopyRight;
   }

   public void setCopyRight(String copyright)
   {
      m_strCopyRight = copyright;
   }

   public String getHistoryTimeStamp()
   {
      return m_strTimeStamp;
   }

   public void setHistoryTimeStamp(String strTime)
   {
      m_strTimeStamp = strTime;
   }

   public int getHistoryIndex()
   {
      return m_iHisIndex;
   }

   public void setHistoryIndex(int index)
   {
      m_iHisIndex = index;
   }

   public String getImageUrl()
   {
      return m_strImageUrl;
   }

   public void setImageUrl(String image)
   {
      m_strImageUrl = image;
   }

   public String getThumbUrl()
   {
      return m_strThumbUrl;
   }

   public void setThumbUrl(String thumb)
   {
      m_strThumbUrl = thumb;
   }

   /**
    * Appends instead of replacing; each call adds the next episode address.
    */
   public void setVideoUrl(String strUrl)
   {
      m_VideoUrlArray.add(strUrl);
   }

   public String getVideoUrlOfIndex(int index)
   {
      String strUrl = "";
      // An index at or past the size returns "" instead of throwing, e.g. index 5 with 3 entries.
      if (m_VideoUrlArray != null && index < m_VideoUrlArray.size()) 
      {
         strUrl = m_VideoUrlArray.get(index);
      }

      return strUrl;
   }

   public void setYearDistribute(String strYear)
   {
      m_strYearDistribute = strYear;
   }

   public String getYearDistribute()
   {
      return m_strYearDistribute;
   }

   public void setCatgory(String strCatgory)
   {
      m_strCatgory = strCatgory;
   }

   public String getCatgory()
   {
      return m_strCatgory;
   }

   public void setDescription(String strDesc)
   {
      m_strDescription = strDesc;
   }

   public String getDescription()
   {
      return m_strDescription;
   }

   public void setLocale(String strLocale)
   {
      m_strLocale = strLocale;
   }

   public String getLocale()
   {
      return m_strLocale;
   }

   public void setVideoUpdateTo(String strUpdateTo)
   {
      m_strVideoUpdateTo = strUpdateTo;
   }

   public String getVideoUpdateTo()
   {
      return m_strVideoUpdateTo;
   }

   public void setVideoTotalCount(String strTotal)
   {
      // Parses decimal text; non-numeric or null text throws NumberFormatException, and the old
      // count is kept.
      m_iVideoTotalCount = Integer.parseInt(strTotal);
   }

   public int getVideoTotalCount()
   {
      return m_iVideoTotalCount;
   }

   public void setRecmoendState(String strRecommended)
   {
      // Only text that parses to 1 marks the item recommended, so "1" or "01" do; any other number
      // clears the flag.
      m_bIsRecommended = (Integer.parseInt(strRecommended) == 1);
   }

   public boolean isItemRecommended()
   {
      return m_bIsRecommended;
   }

   public void setTitle(String title)
   {
      m_strTitle = title;
   }

   public String getTitle()
   {
      return m_strTitle;
   }

   public void setAge(String age)
   {
      m_strAge = age;
   }

   public String getAge()
   {
      return m_strAge;
   }

   public void setLanguage(String language)
   {
      m_strLanguage = language;
   }

   public String getLanguage()
   {
      return m_strLanguage;
   }

   public void setFavor(String favor)
   {
      m_strFavor = favor;
   }

   public String getFavor()
   {
      return m_strFavor;
   }
}
