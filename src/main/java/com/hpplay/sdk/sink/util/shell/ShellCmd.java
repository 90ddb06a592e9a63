package com.hpplay.sdk.sink.util.shell;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.DataOutputStream;
import java.io.InputStream;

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
            Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
            dos = new DataOutputStream(process.getOutputStream());

            SinkLog.i(TAG, shellCommand);
            dos.writeBytes(shellCommand + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            // The shell's output, stderr merged into stdout, is read to its end: a command that
            // writes more than the pipe holds would otherwise block, and waitFor never return.
            InputStream output = process.getInputStream();
            byte[] buffer = new byte[1024];
            while (output.read(buffer) != -1) {
                // the output itself is not used
            }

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
