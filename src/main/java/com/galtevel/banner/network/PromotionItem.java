package com.galtevel.banner.network;

public class PromotionItem {
	public int PID;   //promotion id
	public int RT; 	//revision timestamp
	public String ED;  //ending date
	public String IN;  //image name
	public String IU;  //image url
	public String PL; //promotion link
	public int LT; 	//link type
	public int S; //status
	public int IW; //image width
	public int IH; //image height
    /**
     * Set by neither constructor, so it stays 0 unless assigned directly.
     */
    public int BC;

	/**
	 * Same defaults getApiResultFromStrResponse uses for missing fields.
	 */
	PromotionItem() {
		PID = -1;
		RT = -1;
		ED = "";
		IN = "";
		IU = "";
		PL = "";
		LT = -1;
		S = -1;
		IW = 0;
        IH = 0;
	}

	PromotionItem(int _pid, int _rt, String _ed, String _in, String _iu, String _pl,
				  int _lt, int _s, int _iw, int _ih) {
        PID = _pid;
		RT = _rt;
		ED = _ed;
		IN = _in;
		IU = _iu;
		PL = _pl;
		LT = _lt;
		S = _s;
		IW = _iw;
        IH = _ih;
	}
}
