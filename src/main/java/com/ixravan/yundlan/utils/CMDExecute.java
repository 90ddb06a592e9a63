/*
 * Runs an external command through ProcessBuilder and returns its combined stdout and stderr as
 * one string. fetchMacAddress uses it to cat the eth0 address from sysfs, then keeps the first
 * line, cut to at most 27 characters.
 */
package com.ixravan.yundlan.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CMDExecute {
    /**
     * cmd命令执行
     */
    public static synchronized String run(String[] cmd, String workdirectory)
            throws IOException {
        String result = "";
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd);
            InputStream in = null;
            // 设置一个路径
            if (workdirectory != null) {
                builder.directory(new File(workdirectory));
                // 将标准输入流和错误输入流合并，通过标准输入流程读取信息
                builder.redirectErrorStream(true);
                Process process = builder.start();
                in = process.getInputStream();
                byte[] re = new byte[1024];
                int len;
                // Reads until end of stream, which comes when the process closes its output. The
                // exit code is not checked.
                while ((len = in.read(re)) != -1) {
                    result = result + new String(re, 0, len);
                }
            }
            if (in != null) {
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    public static String fetchMacAddress() {
        String macSerial = null;
        try {
            String[] args = {"/system/bin/cat", "/sys/class/net/eth0/address"};
            // run reports failures by returning partial or empty output, so macSerial is at least
            // "" here and not null.
            macSerial = run(args, "system/bin/");

            String tempStr = macSerial;
            // Keeps only the first line; with no newline in the output, the whole output
            // is kept.
            int newline = tempStr.indexOf("\n");
            macSerial = newline >= 0 ? tempStr.substring(0, newline) : tempStr;

            if (macSerial.length() > 27)
                macSerial = macSerial.substring(0, 27);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return macSerial;
    }
}
