package com.hpplay.sdk.sink.util.shell;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.DataOutputStream;

/**
 * shell命令执行类
 *
 */
public class ShellCmd {
    public static final String TAG = "ShellCmd";

    /**
     * 执行shell命令
     *
     * @param shellCommand
     * @return -1 出错
     */
    public static int shellExecute(String shellCommand) {
        DataOutputStream dos = null;
        int exitValueResult = -1;
        try {
            Process process = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(process.getOutputStream());

            SinkLog.i(TAG, shellCommand);
            dos.writeBytes(shellCommand + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();

            process.waitFor();
            exitValueResult = process.exitValue();

            DeviceUtil.destroyProcess(process);

        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        SinkLog.i(TAG, "shellExecute result: " + exitValueResult);
        return exitValueResult;
    }
}
