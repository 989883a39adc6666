/*
 * Callback contract for VolleyService results: a JSON or text success, or an error message, each
 * tagged with its requestType.
 */
package com.privelio.twelfthapp.utils.volley;

import org.json.JSONObject;

 public interface IResult {
        public void notifySuccess(String requestType, JSONObject response);
        public void notifySuccessString(String requestType, String response);
        public void notifyError(String requestType, String message);
}
