/*
 * Posts a form-encoded json field to a URL on a background AsyncTask. It hands the response text,
 * or an error JSON, to IAPManager.nativeProcessResponsePOST together with the caller's request id.
 * When AppConfig enables encryption, the outgoing text is encrypted with CrypterSession and sent
 * with its IV, and the hex ciphertext and IV in the reply are decrypted before delivery. The
 * constructor stores the URL and id, sendRequest builds the body and starts the task,
 * doInBackground posts, and onPostExecute delivers.
 */
package com.zenlelor.iap;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic Http Post Client
 * Communicates with the native Cpp side
 */

public class NwHttpPostClient extends AsyncTask<String, Integer, String> {
    /**
     * Static, so each new client overwrites the URL that every instance sees; sendRequest reads it
     * when building params.
     */
    private static String targetUrl;
    private int requestId;

    /**
     * Also static and replaced by every constructor; the static convertInputStreamToString
     * decrypts with whichever session was made last.
     */
    private static CrypterSession crypter = null;
    private static String crypterKey = "CRYPTER_KEY_HERE";
    private static final int PROTOCOL_OFFSET = 0;

    /**
     * Class constructor
     */
    public NwHttpPostClient(String urlTarget, int contextId){
        targetUrl = urlTarget;
        requestId = contextId;
        crypter = new CrypterSession();
    }

    /**
     * Send http request
     */
    public boolean sendRequest(String headersToSend) throws IOException{
        String[] params = new String[2];
        params[0] = targetUrl;

        if(AppConfig.isUseEncryption()) {
            String encryptedText = CrypterSession.byteToHex(crypter.encrypt(crypterKey.getBytes(), headersToSend.getBytes()));
            String valueIV = CrypterSession.byteToHex(crypter.getIVWithOffset(PROTOCOL_OFFSET));
            // The envelope is {"i": hex IV, "v": hex ciphertext}, URL-encoded as UTF-8 so it fits
            // after json= in the form body.
            String escapedText = URLEncoder.encode("{\"i\":\"" + valueIV + "\",\"v\":\"" + encryptedText + "\"}", "UTF-8");
            params[1] = "json="+escapedText;
        }else {
            // Plain mode sends headersToSend as is, without URL-encoding.
            params[1] = "json="+headersToSend;
        }
        // AsyncTask runs execute only once per instance, so each request needs a new client; the
        // true return says nothing about the post's outcome.
        execute(params);
        return true;
    }

    /**
     * Http post in background
     */
    @Override
    protected String doInBackground(String... params) {

        BufferedReader inBuffer = null;
        String url = params[0];
        String result = "undefined";

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            StringEntity reqEntity;

            reqEntity = new StringEntity(params[1], "UTF-8");

            httpPost.setEntity(reqEntity);
            reqEntity.setContentType("application/x-www-form-urlencoded");

            HttpResponse response = httpclient.execute(httpPost);

            //handle response here...
            HttpEntity mEntity = response.getEntity();

            InputStream inputStream;
            inputStream = mEntity.getContent();

            if(inputStream!=null){
                result = convertInputStreamToString(inputStream);
            }else {
                // A missing body becomes an error JSON built from the HTTP status code and reason
                // phrase.
                result = composeErrorJson(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }

        }
        catch (Exception e) {
            // Any failure, including exceptions thrown during decryption, is reported with code
            // 666 and the exception message.
            result = composeErrorJson(666, e.getMessage());
        }
        finally{
            if(inBuffer != null){
                try{
                    inBuffer.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Async update on post execute phase
     */
    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground and passes the text along with the id given
        // to the constructor.
        IAPManager.nativeProcessResponsePOST(result, requestId);
    }

    /**
     * InputStream to string converter
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        while((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();

        if(AppConfig.isUseEncryption()) {
            try{
                // If parsing fails or either key is missing, the JSONException is swallowed and
                // the raw text is delivered undecrypted.
                JSONObject jObject = new JSONObject(result);
                String encryptedText = jObject.getString("request");
                String valueIV = jObject.getString("iv");
                // 32 hex characters are 16 bytes; a shorter iv string makes substring throw, and
                // doInBackground turns that into an error JSON.
                valueIV = valueIV.substring(0, 32); //only the first 32 hex characters are used as the IV

                String decryptValue = new String(crypter.decrypt(crypterKey.getBytes(), CrypterSession.hexToByte(valueIV), CrypterSession.hexToByte(encryptedText)), "UTF-8");

                result = decryptValue;

            }catch (JSONException e) {

            }
        }

        return result;
    }
    
    /**
     * error message composer
     */
    private static  String composeErrorJson(int errCode, String errDescr) {
        // Builds {"data":{"et":errDescr,"ec":errCode}}. org.json drops "et" when errDescr is null,
        // and an empty string is returned if building fails.
        String result = "";
        JSONObject jsonObjData = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        
        try {
            jsonObj.put("et", errDescr);
            jsonObj.put("ec", errCode);
            jsonObjData.put("data", jsonObj);
            result = jsonObjData.toString();
        } catch (JSONException e1) {
            Log.e("NwHttpPostClient", "composeErrorJson@ exception:" + e1.getMessage());
        }
        
        return result;
    }
}
