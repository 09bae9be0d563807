package com.garsavel.valdenix;

public interface BLEInterface {


    void setConnectState(boolean bleState, String macAddress);

    void onBindState(boolean bleState);

    /**
     * Overload taking a file size; a String overload takes the response.
     */
    void onUploadWordsHeader(int fileSize);

    void onUploadWordsHeader(String response);

    void unBind(boolean b);

    void login(boolean b);

    void setPlan(boolean b);

    void resetPlan(boolean b);

    void deletePlan(boolean b);
}
