package com.hpplay.sdk.sink.api;

/**
 * A log upload request, performAction(8208).
 */
public class UploadLogBean {
    /**
     * true: started by the user (feedback), false: asked for by the sender
     */
    public boolean isDrive;
    public String errorCode;
    public String errorId;
    public String euqid;
    public String telephone;
    public String context;
    public IUploadLogCallback uploadLogCallback;

    @Override
    public String toString() {
        return "UploadLogBean{" +
                "isDrive=" + isDrive +
                ", errorCode='" + errorCode + '\'' +
                ", errorId='" + errorId + '\'' +
                ", euqid='" + euqid + '\'' +
                ", telephone='" + telephone + '\'' +
                ", context='" + context + '\'' +
                '}';
    }
}
