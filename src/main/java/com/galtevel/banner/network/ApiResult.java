/*
 * Holds the parsed outcome of a promotion request: a success flag, a numeric code, a type or error
 * text, and the promotion items; the defaults describe a failed, empty result.
 */
package com.galtevel.banner.network;

import java.util.ArrayList;
import java.util.List;

public class ApiResult {
	public static final int RETURN_CODE_HTTP_SUCCESS = 200;
    public static final int RETURN_CODE_HTTP_BAD_REQUEST = 400;
    public static final int RETURN_CODE_HTTP_NOT_FOUND = 404;
    public static final int RETURN_CODE_HTTP_INTERNAL_SERVICE_ERROR = 500;

	public boolean success;
	public int code;
	public String type;

    public List<PromotionItem> listOfPromotionItem;

    public ApiResult() {
		success = false;
		code = -1;
		type = "";
		listOfPromotionItem = new ArrayList<PromotionItem>();
    }
}
