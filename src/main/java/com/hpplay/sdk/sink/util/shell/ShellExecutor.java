package com.hpplay.sdk.sink.util.shell;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.DataOutputStream;
import java.io.InputStream;

public class ShellExecutor {
    public static final String TAG = "ShellCmd";

    // Runs the command in a root shell and returns its exit code, or -1 on failure.
    public static int execute(String cmd) {
        int result = -1;
        DataOutputStream dos = null;
        try {
            // The command is written to the shell's stdin instead of passed to exec, so it runs
            // with the privileges of the su process.
            Process p = new ProcessBuilder("su").redirectErrorStream(true).start();
            dos = new DataOutputStream(p.getOutputStream());

            SinkLog.i(TAG, cmd);
            dos.writeBytes(cmd + "\n");
            dos.flush();
            // Without this exit line the shell keeps waiting for input and the read and waitFor
            // below never return.
            dos.writeBytes("exit\n");
            dos.flush();
            // The shell's output, stderr merged into stdout, is read to its end: a command that
            // writes more than the pipe holds would otherwise block, and waitFor never return.
            InputStream output = p.getInputStream();
            byte[] buffer = new byte[1024];
            while (output.read(buffer) != -1) {
                // the output itself is not used
            }
            p.waitFor();
            // Only reached if no exception was thrown, so result stays -1 when su is missing or
            // the wait fails.
            result = p.exitValue();
            DeviceUtil.destroyProcess(p);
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
        SinkLog.i(TAG, "shellExecute result: " + result);
        return result;
    }

}
