/*
 * Singleton holding the current language index, which picks both the asset folder code opened by
 * MSR.getInputStream and the Locale applied to the app's resources.
 */
package velnerel.lib;

import android.content.res.Configuration;

import java.util.Locale;

public class MyLanguage 
{
	public static final int EN = 0;
	public static final int KO = 1;
	public static final int JA = 2;			// Japanese
	public static final int RU = 3;			// Russian
	public static final int CN = 4;			// China
    public static final int TW = 5;			// Taiwan

    public int nLang = EN;
    
	private String[] str = {"en", "ko", "ja", "ru", "cn", "tw" };
	private Locale[] avail = { Locale.ENGLISH, Locale.KOREA, Locale.JAPAN , new Locale("ru"), Locale.CHINA, Locale.TAIWAN}; 
	
    private static MyLanguage p=null;

    public static MyLanguage sharedInstance()
    {
    	if(p==null) p = new MyLanguage();
    	return p;
    }
	
    /**
     * Picks the index from the system language. For "zh" the lowercased country is used instead,
     * with "hk" treated as "tw", so zh with country CN gives index 4. Any unmatched language stays
     * at EN.
     */
    public void setDefault(){
    	nLang = EN;
    	String s = Locale.getDefault().getLanguage();
    	if ( s.compareTo("zh") == 0) 
    	{
        	s = Locale.getDefault().getCountry();
        	s = s.toLowerCase(Locale.ENGLISH);
        	if ( s.compareTo("hk") == 0 ) s = "tw";
    	}

    	for( int i=0; i<str.length; i++)
    	{
    		if ( str[i].compareTo(s) == 0 )
    		{
    			nLang = i; break;
    		}
    	}
    }
    
	/**
	 * n must be 0 to 5, since it indexes avail. The locale is applied to the resources only when
	 * it differs from the default.
	 */
	public void setLanguage( int n )
	{
		nLang = n;
		applyLocale( avail[n] );
	}

	void applyLocale(Locale locale)
	{
	    if (!Locale.getDefault().equals(locale))
	    {
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;

            GameView.mContext.getApplicationContext().getResources().updateConfiguration(config, null);
	    }
	}
	public String getLanguage()
	{
		return str[nLang];
	}

}
