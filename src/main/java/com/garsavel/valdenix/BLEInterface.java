package com.garsavel.valdenix;

public interface BLEInterface {


    void setConnectState(boolean bleState, String deviceName);

    void onBindState(boolean isBind);

    /**
     * Overload taking the upload progress in percent; a String overload takes the book id.
     */
    void onUploadWordsHeader(int progress);

    void onUploadWordsHeader(String bookId);

    void unBind(boolean b);

    void login(boolean b);

    void setPlan(boolean b);

    void resetPlan(boolean b);

    void deletePlan(boolean b);
}
