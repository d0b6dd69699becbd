/*
 * Maps the language of the context's current locale to one of the numeric codes below, with
 * L_OTHER for any language not listed.
 */
package com.jalribex.teethcare.utils;

import android.content.Context;

public class LanguageUtils {
	
    public static final int L_CHINESE = 1;
    public static final int L_ENGLISH = 2;
    public static final int L_RUSSIAN = 3;//俄罗斯
    public static final int L_KAZAKH = 4; //哈萨克
    public static final int L_OTHER = 255; //其他
    private Context mContext;

    public LanguageUtils(Context context) {
        mContext = context;
    }
    
    public int getLanguage(){
    	String language = mContext.getResources().getConfiguration().locale.getLanguage();
    	 // Matches on the end of the language code, e.g. "zh" gives L_CHINESE and "de" falls
    	 // through to L_OTHER.
    	 return language.endsWith("zh") ? L_CHINESE :
    	    	language.endsWith("en") ? L_ENGLISH :
    	    	language.endsWith("ru") ? L_RUSSIAN : 
    	    	language.endsWith("kk") ? L_KAZAKH : 
    	    	L_OTHER;
    }
    
}
