package com.hpplay.sdk.sink.support.plugin;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the unpacked .so files by name, so the md5 list that PluginDownLoader writes, and its md5,
 * do not depend on the order the file system lists them in.
 */
class DownloadTaskComparator implements Comparator<File> {
    final PluginDownLoader downLoader;

    DownloadTaskComparator(PluginDownLoader downLoader) {
        this.downLoader = downLoader;
    }

    @Override
    public int compare(File left, File right) {
        return left.getName().compareTo(right.getName());
    }
}
