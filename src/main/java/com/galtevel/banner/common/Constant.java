/*
 * Keeps the banner layout sizes in public static fields that other code reads and that three
 * methods rewrite in place. ApplyScale compares the scale with 1 and copies one of three fixed
 * size tiers (XHIGH, HIGH, MHIGH) into the public full-banner, scroll, close-button and text
 * fields. applyBannerScale multiplies the multi-banner defaults by the scale. SetOrientation
 * copies the horizontal or vertical image size into IMAGE_* and BACK_*. Because applyBannerScale
 * resets IMAGE_* to the vertical size, SetOrientation has to run after it for a horizontal layout
 * to take effect.
 */
package com.galtevel.banner.common;

import com.galtevel.banner.option.OrientationType;

public class Constant {
	///////////////////////////////////////////////////////////////
	// Current Banner Size Values
    ///////////////////////////////////////////////////////////////
	public static int 	BACK_WIDTH;
	public static int 	BACK_HEIGHT;
	/**
	 * Holds the size of whichever orientation was picked last.
	 */
	public static int 	IMAGE_WIDTH;			
	public static int 	IMAGE_HEIGHT;
	
	 ///////////////////////////////////////////////////////////////
	// Full Banner Values
    ///////////////////////////////////////////////////////////////
	public static final int HIGH_RES			= 1300;
	public static final int LOW_RES				= 960;

	/**
	 * Each element has XHIGH, HIGH and MHIGH tiers. XHIGH is HIGH times 1.5 and MHIGH is HIGH
	 * times 0.75, so a HIGH width of 1000 gives 1500 and 750. These are the same ratios as
	 * SCALE_HIGH and SCALE_LOW.
	 */
	private static int H_FULL_XHIGH_IMAGE_WIDTH 	= 1500;
	private static int H_FULL_XHIGH_IMAGE_HEIGHT 	= 852;
	
	private static int H_FULL_HIGH_IMAGE_WIDTH 	= 1000;
	private static int H_FULL_HIGH_IMAGE_HEIGHT 	= 568;
	
	private static int H_FULL_MHIGH_IMAGE_WIDTH 	= 750;
	private static int H_FULL_MHIGH_IMAGE_HEIGHT 	= 426;
	
	/**
	 * Starts at the HIGH tier, so readers get usable sizes even before ApplyScale runs.
	 */
	public static int H_FULL_IMAGE_WIDTH 		= H_FULL_HIGH_IMAGE_WIDTH;
	public static int H_FULL_IMAGE_HEIGHT 		= H_FULL_HIGH_IMAGE_HEIGHT;
	
	private static int V_FULL_XHIGH_IMAGE_WIDTH 	= 960;
	private static int V_FULL_XHIGH_IMAGE_HEIGHT 	= 1392;
	
	private static int V_FULL_HIGH_IMAGE_WIDTH 	= 640;
	private static int V_FULL_HIGH_IMAGE_HEIGHT 	= 928;
	
	private static int V_FULL_MHIGH_IMAGE_WIDTH 	= 480;
	private static int V_FULL_MHIGH_IMAGE_HEIGHT 	= 696;

	public static int V_FULL_IMAGE_WIDTH 		= V_FULL_HIGH_IMAGE_WIDTH;
	public static int V_FULL_IMAGE_HEIGHT      	= V_FULL_HIGH_IMAGE_HEIGHT;
	
	private static int BTN_CLOSE_XHIGH_WIDTH 	= 216;
	private static int BTN_CLOSE_XHIGH_HEIGHT 	= 108;
	
    private static int BTN_CLOSE_HIGH_WIDTH 	= 144;
    private static int BTN_CLOSE_HIGH_HEIGHT 	= 72;

    private static int BTN_CLOSE_MHIGH_WIDTH 	= 108;
    private static int BTN_CLOSE_MHIGH_HEIGHT 	= 54;

    public static int BTN_CLOSE_WIDTH 		= BTN_CLOSE_HIGH_WIDTH;
    public static int BTN_CLOSE_HEIGHT      	= BTN_CLOSE_HIGH_HEIGHT;
    
    /**
     * In every tier the scroll area is 42 narrower and 26 shorter than the matching full image:
     * 1500x852 against 1458x826, 1000x568 against 958x542, 750x426 against 708x400. The vertical
     * tiers follow the same offsets.
     */
    private static int H_MULTI_XHIGH_SCROLL_WIDTH = 1458;
    private static int H_MULTI_XHIGH_SCROLL_HEIGHT = 826;
    
    private static int H_MULTI_HIGH_SCROLL_WIDTH = 958;
    private static int H_MULTI_HIGH_SCROLL_HEIGHT = 542;
    
    private static int H_MULTI_MHIGH_SCROLL_WIDTH = 708;
    private static int H_MULTI_MHIGH_SCROLL_HEIGHT = 400;
    
    public static int H_MULTI_SCROLL_WIDTH 		= H_MULTI_HIGH_SCROLL_WIDTH;
    public static int H_MULTI_SCROLL_HEIGHT      = H_MULTI_HIGH_SCROLL_HEIGHT;
    
    private static int V_MULTI_XHIGH_SCROLL_WIDTH = 918;
    private static int V_MULTI_XHIGH_SCROLL_HEIGHT = 1366;
    
    private static int V_MULTI_HIGH_SCROLL_WIDTH = 598;
    private static int V_MULTI_HIGH_SCROLL_HEIGHT = 902;
    
    private static int V_MULTI_MHIGH_SCROLL_WIDTH = 438;
    private static int V_MULTI_MHIGH_SCROLL_HEIGHT = 670;
    
    public static int V_MULTI_SCROLL_WIDTH 		= V_MULTI_HIGH_SCROLL_WIDTH;
    public static int V_MULTI_SCROLL_HEIGHT      = V_MULTI_HIGH_SCROLL_HEIGHT;
    
    private static int TXT_CLOSE_XHIGH_WIDTH 	= 288;
    private static int TXT_CLOSE_XHIGH_HEIGHT 	= 36;

    private static int TXT_CLOSE_HIGH_WIDTH 	= 192;
    private static int TXT_CLOSE_HIGH_HEIGHT 	= 24;

    private static int TXT_CLOSE_MHIGH_WIDTH 	= 144;
    private static int TXT_CLOSE_MHIGH_HEIGHT 	= 18;

    public static int TXT_CLOSE_WIDTH 		= TXT_CLOSE_HIGH_WIDTH;
    public static int TXT_CLOSE_HEIGHT      	= TXT_CLOSE_HIGH_HEIGHT;
	
    private static int TXT_NEWS_XHIGH_WIDTH 	= 360;
    private static int TXT_NEWS_XHIGH_HEIGHT 	= 60;

    private static int TXT_NEWS_HIGH_WIDTH 	= 240;
    private static int TXT_NEWS_HIGH_HEIGHT 	= 40;

    private static int TXT_NEWS_MHIGH_WIDTH 	= 180;
    private static int TXT_NEWS_MHIGH_HEIGHT 	= 30;

    public static int TXT_NEWS_WIDTH 		= TXT_NEWS_HIGH_WIDTH;
    public static int TXT_NEWS_HEIGHT      	= TXT_NEWS_HIGH_HEIGHT;
	
	///////////////////////////////////////////////////////////////
	// Server Values
	///////////////////////////////////////////////////////////////
	public static final String DOMAIN_URL		= "http://203.0.113.10:8888/api/Test/PromotionInfo";

	///////////////////////////////////////////////////////////////
	// Multi Banner Scroll Values
	///////////////////////////////////////////////////////////////
	public static int H_IMAGE_WIDTH			= 960;
	public static int H_IMAGE_HEIGHT			= 200;
	public static int V_IMAGE_WIDTH			= 720;
	public static int V_IMAGE_HEIGHT			= 180;
    
    ///////////////////////////////////////////////////////////////
    // Multi Banner Default Values
    ///////////////////////////////////////////////////////////////
    public static int DEFAULT_H_IMAGE_WIDTH			= 960;
    public static int DEFAULT_H_IMAGE_HEIGHT			= 200;
    public static int DEFAULT_V_IMAGE_WIDTH			= 720;
    public static int DEFAULT_V_IMAGE_HEIGHT		= 180;

    /**
     * The cast truncates toward zero. With scale 0.75 the sizes become 720x150 horizontal and
     * 540x135 vertical, and with 0.333 the horizontal width is 319 rather than 319.68.
     */
    public static void applyBannerScale(double scale){
        H_IMAGE_WIDTH = (int)(DEFAULT_H_IMAGE_WIDTH * scale);
        H_IMAGE_HEIGHT = (int)(DEFAULT_H_IMAGE_HEIGHT * scale);
        V_IMAGE_WIDTH = (int)(DEFAULT_V_IMAGE_WIDTH * scale);
        V_IMAGE_HEIGHT = (int)(DEFAULT_V_IMAGE_HEIGHT * scale);

        // Portrait sizes until SetOrientation picks the orientation; the background takes the
        // new image size.
        IMAGE_WIDTH		  = V_IMAGE_WIDTH;
        IMAGE_HEIGHT      = V_IMAGE_HEIGHT;

        BACK_WIDTH		  = IMAGE_WIDTH;
        BACK_HEIGHT      = IMAGE_HEIGHT;
    }

	/**
	 * Only the comparison with 1 matters, not the size of the scale. Exactly 1 picks HIGH,
	 * anything above 1 (1.5 or 3 alike) picks XHIGH, and everything else picks MHIGH, including 0,
	 * negatives and NaN. The multi-banner image fields are left untouched.
	 */
	public static void ApplyScale(double scale){
		if(scale == 1){
			H_FULL_IMAGE_WIDTH = H_FULL_HIGH_IMAGE_WIDTH;
			H_FULL_IMAGE_HEIGHT = H_FULL_HIGH_IMAGE_HEIGHT;

			V_FULL_IMAGE_WIDTH = V_FULL_HIGH_IMAGE_WIDTH;
			V_FULL_IMAGE_HEIGHT = V_FULL_HIGH_IMAGE_HEIGHT;

			H_MULTI_SCROLL_WIDTH = H_MULTI_HIGH_SCROLL_WIDTH;
			H_MULTI_SCROLL_HEIGHT = H_MULTI_HIGH_SCROLL_HEIGHT;

			V_MULTI_SCROLL_WIDTH = V_MULTI_HIGH_SCROLL_WIDTH;
			V_MULTI_SCROLL_HEIGHT = V_MULTI_HIGH_SCROLL_HEIGHT;

	        BTN_CLOSE_WIDTH 		= BTN_CLOSE_HIGH_WIDTH;
	        BTN_CLOSE_HEIGHT      	= BTN_CLOSE_HIGH_HEIGHT;

	        TXT_CLOSE_WIDTH 		= TXT_CLOSE_HIGH_WIDTH;
	        TXT_CLOSE_HEIGHT      	= TXT_CLOSE_HIGH_HEIGHT;

	        TXT_NEWS_WIDTH 		= TXT_NEWS_HIGH_WIDTH;
	        TXT_NEWS_HEIGHT      	= TXT_NEWS_HIGH_HEIGHT;
		}else if(scale > 1){
			H_FULL_IMAGE_WIDTH = H_FULL_XHIGH_IMAGE_WIDTH;
			H_FULL_IMAGE_HEIGHT = H_FULL_XHIGH_IMAGE_HEIGHT;

			V_FULL_IMAGE_WIDTH = V_FULL_XHIGH_IMAGE_WIDTH;
			V_FULL_IMAGE_HEIGHT = V_FULL_XHIGH_IMAGE_HEIGHT;

			H_MULTI_SCROLL_WIDTH = H_MULTI_XHIGH_SCROLL_WIDTH;
			H_MULTI_SCROLL_HEIGHT = H_MULTI_XHIGH_SCROLL_HEIGHT;

			V_MULTI_SCROLL_WIDTH = V_MULTI_XHIGH_SCROLL_WIDTH;
			V_MULTI_SCROLL_HEIGHT = V_MULTI_XHIGH_SCROLL_HEIGHT;

	        BTN_CLOSE_WIDTH 		= BTN_CLOSE_XHIGH_WIDTH;
	        BTN_CLOSE_HEIGHT      	= BTN_CLOSE_XHIGH_HEIGHT;

	        TXT_CLOSE_WIDTH 		= TXT_CLOSE_XHIGH_WIDTH;
	        TXT_CLOSE_HEIGHT      	= TXT_CLOSE_XHIGH_HEIGHT;

	        TXT_NEWS_WIDTH 		= TXT_NEWS_XHIGH_WIDTH;
	        TXT_NEWS_HEIGHT      	= TXT_NEWS_XHIGH_HEIGHT;
		}else{
			H_FULL_IMAGE_WIDTH = H_FULL_MHIGH_IMAGE_WIDTH;
			H_FULL_IMAGE_HEIGHT = H_FULL_MHIGH_IMAGE_HEIGHT;

			V_FULL_IMAGE_WIDTH = V_FULL_MHIGH_IMAGE_WIDTH;
			V_FULL_IMAGE_HEIGHT = V_FULL_MHIGH_IMAGE_HEIGHT;

			H_MULTI_SCROLL_WIDTH = H_MULTI_MHIGH_SCROLL_WIDTH;
			H_MULTI_SCROLL_HEIGHT = H_MULTI_MHIGH_SCROLL_HEIGHT;

			V_MULTI_SCROLL_WIDTH = V_MULTI_MHIGH_SCROLL_WIDTH;
			V_MULTI_SCROLL_HEIGHT = V_MULTI_MHIGH_SCROLL_HEIGHT;

	        BTN_CLOSE_WIDTH 		= BTN_CLOSE_MHIGH_WIDTH;
	        BTN_CLOSE_HEIGHT      	= BTN_CLOSE_MHIGH_HEIGHT;

	        TXT_CLOSE_WIDTH 		= TXT_CLOSE_MHIGH_WIDTH;
	        TXT_CLOSE_HEIGHT      	= TXT_CLOSE_MHIGH_HEIGHT;

	        TXT_NEWS_WIDTH 		= TXT_NEWS_MHIGH_WIDTH;
	        TXT_NEWS_HEIGHT      	= TXT_NEWS_MHIGH_HEIGHT;
		}

	}

    /**
     * A type matching neither case leaves IMAGE_* as they were but still copies them to BACK_*.
     * The case labels compile only because the OrientationType values are constant expressions.
     */
    public static void SetOrientation(int type){
        switch(type){
        case OrientationType.VERTICAL:
        	IMAGE_WIDTH		  = V_IMAGE_WIDTH;
        	IMAGE_HEIGHT      = V_IMAGE_HEIGHT;
        	break;
        case OrientationType.HORIZONTAL:
        	IMAGE_WIDTH		  = H_IMAGE_WIDTH;
        	IMAGE_HEIGHT      = H_IMAGE_HEIGHT;
        	break;
        }
        BACK_WIDTH		  = IMAGE_WIDTH;
        BACK_HEIGHT      = IMAGE_HEIGHT;
    }


	/**
	 * Passing SCALE_HIGH to ApplyScale lands in the XHIGH tier, and SCALE_LOW lands in MHIGH.
	 */
	public static double SCALE_HIGH = 1.5;
	public static double SCALE_LOW  = 0.75;

}
