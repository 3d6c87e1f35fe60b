/*
 * Fixed message texts for SDK setup, registration and update results, plus one builder that puts a
 * given context into an error text.
 */
package com.lansavio.push;

import android.content.Context;

class TestMessages {
    final static String MISSING_SENDER_OR_APP_ID = "Cannot find Google Sender Id or LansaVio application Id in build.gradle";
    final static String INVALID_APP_ID = "LansaVio AppId is invalid.\nExample: '56f6ef1c4a9efa75938b4564'\n";
    final static String APP_ID_SIMILAR_TO_EXAMPLE = "You're using LansaVio example Id stated in documentation, Please update it and follow instructions in this link:";
    final static String SENDER_ID_IS_INVALID = "Google Sender ID is invalid.";
    final static String INITIALIZATION_SUCCESSFUL = "Lansavio initialized successfully";
    final static String REGIST_FAIL_DUE_TO_CONTEXT = "Registration failed due to wrong or null context";
    final static String REGIST_DONE_BEFORE = "Already registered before!";
    final static String REGIST_DONE_SUCCESSFULLY = "Registration for notifications done successfully";
    /**
     * PushUtils.update writes this text and the two below as string literals, so editing them here
     * does not change what update returns.
     */
    final static String DEVICE_NOT_SYNC_WITH_PB = "Device must be registered on LansaVio.";
    final static String UPDATE_FAIL_DUE_TO = "Update fail due to:- ";
    final static String UPDATE_SUCCESS = "Update done successfully";


    /**
     * String concatenation prints a null context as "null", so a null argument gives a readable
     * text and never throws.
     */
    static String WRONG_OR_NUL_CONTEXT(Context context) {
        return "Passed Context \" " + context + " \" is null or not the correct context";
    }
}
