/*
 * Callback contract that receives either a response string or an error code with a message.
 */
package org.wellevo.restclient.listener;

public interface OnRestResponse
{
    void onResponse (final String response);
    void onError (final Integer errorCode, final String message);
}
