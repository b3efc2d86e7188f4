package com.lormelor.fanpage.api;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This GetResponse class is used to manage the response of the APIs that returns json and send this result to the EventBus.
 */
public class GetResponse implements Callback<ResponseBody> {
    /**
     * Id passed back with every result so listeners can tell which call it belongs to.
     */
    protected String responseId;
    protected NetworkCallType networkCallType;

    /**
     * Standard Constructor
     * @param responseId the api call id
     * @param networkCallType the type of network call
     */
    public GetResponse(String responseId, NetworkCallType networkCallType) {
        this.responseId = responseId;
        this.networkCallType = networkCallType;
    }

    /**
     * Constructor with standard network call type
     * @param responseId the api call id
     */
    public GetResponse(String responseId) {
        this(responseId, NetworkCallType.GENERIC);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Non-2xx responses are routed through onFailure so subscribers see one error shape for
        // both HTTP and transport failures.
        if (response.isSuccessful()) {
            EventBus.getDefault().post(new FanpageApiController.ApiResponse(response.code(), bodyAsString(response.body()), null, System.currentTimeMillis(), System.currentTimeMillis(), this.responseId, this.networkCallType));
        } else {
            onFailure(call, new Exception(bodyAsString(response.errorBody())));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Failures are posted as a plain Exception whose message is the response id, so
        // subscribers must match on that message.
        EventBus.getDefault().post(new Exception(this.responseId, t));
    }

    /**
     * Reads the whole body line by line; line breaks are dropped, so multi-line text comes back
     * joined. A read error is only printed and whatever was read so far is returned.
     */
    private static String bodyAsString(ResponseBody body){
        StringBuilder stringBuilder = new StringBuilder();
        if (body == null) {
            return stringBuilder.toString();
        }
        final BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream()));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
