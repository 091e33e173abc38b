// Stand-in for the Facebook SDK 3.x: a graph API answer, over its JSON object.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
