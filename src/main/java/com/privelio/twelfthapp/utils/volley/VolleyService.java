/*
 * Sends HTTP requests through one shared Volley queue and reports each outcome to an IResult
 * callback. Each outcome is tagged with the caller's requestType so one callback can tell requests
 * apart. The four public methods differ in verb and body: form-encoded POST returning text, JSON
 * POST returning a JSON object, and GET returning either a JSON object or text. All of them use
 * the same 5-second retry policy and the same error mapping, in which a ParseError also wipes
 * stored session values and restarts the app at MobileNumberLogin.
 */
package com.privelio.twelfthapp.utils.volley;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.privelio.twelfthapp.modules.login_register.MobileNumberLogin;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyService {
    /**
     * May be null; every listener checks it. When it is null the request still runs, but its
     * outcome is dropped, and so is the ParseError logout.
     */
    IResult mResultCallback = null;
    /**
     * Used to reach the shared queue and, on ParseError, to write SharedHelperModel, start the
     * login screen and show a toast.
     */
    Context mContext;

    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * One queue, and so one set of dispatcher threads, for all requests of the app.
     */
    private static RequestQueue requestQueue;

    /**
     * Creates the queue on first use. It is synchronized so two threads calling at once cannot
     * each build a queue and leave one orphaned.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context is stored rather than the caller's, so the long-lived queue
            // does not hold on to an activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * POSTs sendObj as form fields and hands the raw response body to notifySuccessString.
     */
    public void postDataStringVolley(final String requestType, String url, final HashMap<String, String> sendObj, final HashMap<String, String> header) {

        try {
            RequestQueue queue = getRequestQueue(mContext);


            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Volley delivers responses on the main thread, so callbacks may
                            // update views directly.
                            if (mResultCallback != null)
                                mResultCallback.notifySuccessString(requestType, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mResultCallback != null) {

                                // Order matters: NoConnectionError is a subclass of NetworkError,
                                // so testing NetworkError first would report a lost connection as
                                // a generic network error. A VolleyError matching none of these
                                // types reaches no callback at all.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    mResultCallback.notifyError(requestType, "No Internet Connection.. Please Try Again..");

                                } else if (error instanceof AuthFailureError) {
                                    mResultCallback.notifyError(requestType, "Authentication Failure Error.. Please Try Again..");

                                } else if (error instanceof ServerError) {
                                    mResultCallback.notifyError(requestType, "Server Error.. Please Try Again..");

                                } else if (error instanceof NetworkError) {
                                    mResultCallback.notifyError(requestType, "Network Error.. Please Try Again..");

                                } else if (error instanceof ParseError) {
                                    // A ParseError is treated as a lost session. After the error
                                    // callback, stored login state and preferences are reset and
                                    // the login screen replaces the app's task.
                                    mResultCallback.notifyError(requestType, "Parse Error.. Please Try Again..");


                                    SharedHelperModel sharedHelperModel = new SharedHelperModel(mContext);

                                    //Clearing Shared Variables
                                    sharedHelperModel.setLoginStatus("0");
                                    // Language, subject group, study list and the two check flags
                                    // are cleared along with the login status, so the next login
                                    // starts from empty values.
                                    sharedHelperModel.setLang("");
                                    sharedHelperModel.setSubjectGroup("");
                                    sharedHelperModel.setContinueStudyArray("");
                                    sharedHelperModel.setBooleanCheckFiles("0");
                                    sharedHelperModel.setBooleanCheckHome("0");
                                    Intent intent = new Intent(mContext, MobileNumberLogin.class);
                                    // NEW_TASK is required because mContext need not be an
                                    // activity. CLEAR_TASK removes the existing back stack so Back
                                    // cannot return to screens of the old session.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    mContext.startActivity(intent);
                                    Toast.makeText(mContext, "Please Re-Login", Toast.LENGTH_SHORT).show();


                                }
                            }
                        }
                    }
            )

            {
                // Volley encodes this map as the form body; the caller's map is returned as it is,
                // not copied.
                @Override
                protected Map<String, String> getParams() {

                    return sendObj;
                }
                // Headers come straight from the caller's map; nothing is added, so any
                // content-type or auth header must already be in it.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };

            // The timeout is 5000 ms, with Volley's default single retry and a backoff multiplier
            // of 1. The retry waits 5000 + 5000 × 1 = 10000 ms, so a server that never answers is
            // reported as TimeoutError after about 15 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } catch (Exception e) {
            // Only failures while building or queueing the request land here. They are logged, and
            // the callback gets no result.
            Log.e("Volley", "getDataVolley: " + e.getMessage());

        }
    }

    /**
     * POSTs sendObj as a JSON object body and hands the parsed JSON reply to notifySuccess.
     */
    public void postDataVolley(final String requestType, final String url, HashMap<String, String> sendObj, final HashMap<String, String> header) {
        try {
            RequestQueue queue = getRequestQueue(mContext);
            // Each map entry becomes a string-valued JSON property; for example, id=5 is sent as
            // {"id":"5"}, never as a number.
            JSONObject jsonObject = new JSONObject(sendObj);
            // The reply must parse as a JSON object. A JSON array or plain text comes back as
            // ParseError, which triggers the logout path below.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (mResultCallback != null)
                                mResultCallback.notifySuccess(requestType, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mResultCallback != null) {

                                // Same classification as postDataStringVolley. Each request method
                                // keeps its own copy of this logic, so changes must be made in all
                                // four.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    mResultCallback.notifyError(requestType, "No Internet Connection.. Please Try Again..");

                                } else if (error instanceof AuthFailureError) {
                                    mResultCallback.notifyError(requestType, "Authentication Failure Error.. Please Try Again..");

                                } else if (error instanceof ServerError) {
                                    mResultCallback.notifyError(requestType, "Server Error.. Please Try Again..");

                                } else if (error instanceof NetworkError) {
                                    mResultCallback.notifyError(requestType, "Network Error.. Please Try Again..");

                                } else if (error instanceof ParseError) {
                                    mResultCallback.notifyError(requestType, "Parse Error.. Please Try Again..");

                                    // Reached only after notifyError has returned, so the caller
                                    // sees the error before the login screen starts.
                                    SharedHelperModel sharedHelperModel = new SharedHelperModel(mContext);

                                    //Clearing Shared Variables
                                    sharedHelperModel.setLoginStatus("0");
                                    sharedHelperModel.setLang("");
                                    sharedHelperModel.setSubjectGroup("");
                                    sharedHelperModel.setContinueStudyArray("");
                                    sharedHelperModel.setBooleanCheckFiles("0");
                                    sharedHelperModel.setBooleanCheckHome("0");
                                    Intent intent = new Intent(mContext, MobileNumberLogin.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    mContext.startActivity(intent);
                                    Toast.makeText(mContext, "Please Re-Login", Toast.LENGTH_SHORT).show();


                                }
                            }
                        }
                    }) {
                // There is no getParams override here, because the body is the JSON object passed
                // to the constructor.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };

            // Same 5000 ms timeout and retry settings as the form POST.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            Log.e("Volley", "getDataVolley: " + e.getMessage());

        }
    }

    /**
     * GET returning a JSON object, sent with the given request headers.
     */
    public void getDataVolley(final String requestType, String url, final HashMap<String, String> header) {

        try {
            RequestQueue queue = getRequestQueue(mContext);
            // Passing null as the request body makes this a plain GET, so any query parameters
            // must already be in url.
            JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (mResultCallback != null)
                        mResultCallback.notifySuccess(requestType, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mResultCallback != null) {

                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            mResultCallback.notifyError(requestType, "No Internet Connection.. Please Try Again..");

                        } else if (error instanceof AuthFailureError) {
                            mResultCallback.notifyError(requestType, "Authentication Failure Error.. Please Try Again..");

                        } else if (error instanceof ServerError) {
                            mResultCallback.notifyError(requestType, "Server Error.. Please Try Again..");

                        } else if (error instanceof NetworkError) {
                            mResultCallback.notifyError(requestType, "Network Error.. Please Try Again..");

                        } else if (error instanceof ParseError) {
                            // As in the POST methods, a reply that is not a JSON object lands here
                            // and logs the user out.
                            mResultCallback.notifyError(requestType, "Parse Error.. Please Try Again..");

                            SharedHelperModel sharedHelperModel = new SharedHelperModel(mContext);

                            //Clearing Shared Variables
                            sharedHelperModel.setLoginStatus("0");
                            sharedHelperModel.setLang("");
                            sharedHelperModel.setSubjectGroup("");
                            sharedHelperModel.setContinueStudyArray("");
                            sharedHelperModel.setBooleanCheckFiles("0");
                            sharedHelperModel.setBooleanCheckHome("0");
                            // The toast below needs a looper thread, which Volley's main-thread
                            // delivery provides.
                            Intent intent = new Intent(mContext, MobileNumberLogin.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                            Toast.makeText(mContext, "Please Re-Login", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };
            // Retry settings match the other three methods; change them together to keep timeouts
            // consistent.
            jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectReq);
        } catch (Exception e) {

            // Unlike the POST methods, the stack trace is printed as well as logged.
            e.printStackTrace();
            Log.e("Volley", "getDataVolley: " + e.getMessage());

        }
    }

    /**
     * GET returning the raw body as text, sent with the given request headers.
     */
    public void getStringDataVolley(final String requestType, String url, final HashMap<String, String> header) {
        try {
            RequestQueue queue = getRequestQueue(mContext);
            // StringRequest hands back the body as text, so a reply that is not valid JSON reaches
            // the caller as a success, not as ParseError.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (mResultCallback != null)
                        mResultCallback.notifySuccessString(requestType, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mResultCallback != null) {

                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            mResultCallback.notifyError(requestType, "No Internet Connection.. Please Try Again..");

                        } else if (error instanceof AuthFailureError) {
                            mResultCallback.notifyError(requestType, "Authentication Failure Error.. Please Try Again..");

                        } else if (error instanceof ServerError) {
                            mResultCallback.notifyError(requestType, "Server Error.. Please Try Again..");

                        } else if (error instanceof NetworkError) {
                            mResultCallback.notifyError(requestType, "Network Error.. Please Try Again..");

                        } else if (error instanceof ParseError) {
                            // This branch runs the same logout as the JSON methods whenever Volley
                            // reports a ParseError for this request.
                            mResultCallback.notifyError(requestType, "Parse Error.. Please Try Again..");

                            SharedHelperModel sharedHelperModel = new SharedHelperModel(mContext);

                            //Clearing Shared Variables
                            sharedHelperModel.setLoginStatus("0");
                            sharedHelperModel.setLang("");
                            sharedHelperModel.setSubjectGroup("");
                            sharedHelperModel.setContinueStudyArray("");
                            sharedHelperModel.setBooleanCheckFiles("0");
                            sharedHelperModel.setBooleanCheckHome("0");
                            Intent intent = new Intent(mContext, MobileNumberLogin.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                            Toast.makeText(mContext, "Please Re-Login", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } catch (Exception e) {
            // Failures before queueing are printed and logged only; no IResult method is called.
            e.printStackTrace();
            Log.e("Volley", "getDataVolley: " + e.getMessage());

        }
    }
}
