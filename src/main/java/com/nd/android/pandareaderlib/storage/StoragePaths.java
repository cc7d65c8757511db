/*
 * Chooses and maps locations for the app's folder across three roots: the external storage, an
 * optional secondary storage detected from environment variables, and the system data directory.
 * chooseStorage is the core step: it re-detects secondaryDir, builds a candidate path under each
 * root and picks the first root in the order external, secondary, internal that has enough free
 * space and, for the first two, is writable. stripStorageRoot, findExistingPath and
 * resolveWritePath convert between full paths and paths relative to the app folder, and they rely
 * on chooseStorage. The remaining public methods only forward to these. dataPath and
 * cachedFolderName are computed once, so setPackageName and setFolderName must run before those
 * values are first used.
 */
package com.nd.android.pandareaderlib.storage;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * 存储路径的方法
 * 		查找可用存储空间的优先顺序为:外部存储->第二存储器->内部存储
 */
public final class StoragePaths {
    /**
     * Read once when the class loads, so a later change of the external mount point is not picked
     * up.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath(); //外部存储根目录
    /**
     * Cleared and filled again on every chooseStorage call; it stays null when no second writable
     * storage is found.
     */
    public static String secondaryDir = null; //第二存储器根目录

    public static final String internalDir = Environment.getDataDirectory().getAbsolutePath(); //系统数据目录

    /**
     * Built lazily by getInternalDataPath from packageName and folderName.
     */
    private static String dataPath;       //内置数据目录 "/data/com.nd.android.pandareader/91PandaReader"

    /**
     * Always starts with a separator, because setFolderName adds one when it is missing.
     */
    private static String folderName = "/91PandaReader";
    private static String packageName = "com.nd.android.pandareader";

    /**
     * folderName without its leading separator, computed on first use by getRelativeFolder.
     */
    private static String cachedFolderName = null;

    /**
     * 获取应用程序在手机存储中的目录
     */
    public static synchronized String getAppStorageDir() {
        // mkdir creates only the last directory level, and the path is returned whether or not
        // mkdir succeeded.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(externalDir + folderName);
            if (!f.exists()) {
                f.mkdir();
            }
            return externalDir + folderName;
        }
        else {
            File f = new File(internalDir + getInternalDataPath());
            if (!f.exists()) {
                f.mkdir();
            }
            return internalDir + getInternalDataPath();
        }
    }

    /**
     * Returns false for a null or empty path, a path that does not exist, or one that cannot be
     * written.
     */
    private static synchronized boolean isWritableDir(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists() && f.canWrite()) {
                return true;
            }
        }
        return false;
    }

    private static synchronized boolean canWriteExternal() {
        File f = new File(externalDir + folderName);
        // The folder is created only while the media is mounted; if it is still missing, canWrite
        // returns false.
        if (!f.exists() && isExternalMounted()) {
            f.mkdir();
        }
        return f.canWrite();
    }

    private static synchronized boolean canWriteSecondary() {
        // Unlike canWriteExternal, this does not check a mount state before calling mkdir.
        if (TextUtils.isEmpty(secondaryDir)) return false;
        File f = new File(secondaryDir + folderName);
        if (!f.exists()) {
            f.mkdir();
        }
        return f.canWrite();
    }

    /**
     * 获取相对与sd卡或系统存储器的目录名称
     */
    private static String getRelativeFolder() {
        // For example, "/91PandaReader" becomes "91PandaReader".
        if (TextUtils.isEmpty(cachedFolderName)) {
            if (folderName.startsWith(File.separator)) {
                cachedFolderName = folderName.substring(1);
            }
            else {
                cachedFolderName = folderName;
            }
        }
        return cachedFolderName;
    }

    /**
     * 去除路径中的存储器根目录和应用目录部分
     * @return 不带存储路径的路径
     */
    public static synchronized String stripStorageRoot(String path) {
        // Matching is case-insensitive, and the literal "/sdcard/" prefix is also accepted. For
        // example, with externalDir "/mnt/sdcard", "/mnt/sdcard/91PandaReader/books/a.txt" finds
        // "91pandareader" and cuts after its 13 characters, which leaves "/books/a.txt".
        if (path == null || path.length() == 0) return "";
        if (
            path.toLowerCase().startsWith(externalDir.toLowerCase() + "/")
            || path.toLowerCase().startsWith("/sdcard".toLowerCase() + "/")
            || (!TextUtils.isEmpty(secondaryDir) && path.toLowerCase().startsWith(secondaryDir.toLowerCase() + "/"))
            || path.toLowerCase().startsWith(internalDir.toLowerCase() + "/")
           ) {
            // If the folder name followed by "/" does not appear anywhere, the full path is kept.
            int i = path.toLowerCase().indexOf(getRelativeFolder().toLowerCase() + "/");
            if (i < 0)
                return path;
            else
                return (String) path.subSequence(path.toLowerCase().indexOf(getRelativeFolder().toLowerCase()) + getRelativeFolder().length(), path.length());
        }
        else {
            // Paths that are not on a known root are treated as already relative.
            return path;
        }
    }

    /**
     * 按照优先级顺序(外部->第二存储器->系统内置),选择第一个剩余空间足够的存储器(外部和第二存储器还需可写)
     * @param path 相对路径(不包含/mnt /sdcard）
     * @param sz 需要存储的文件的大小
     * @return StorageInfo StorageInfo.path保存了选中的存储路径，如果StorageInfo.path为Empty,则说明没有可用的
     */
    public static synchronized StorageInfo chooseStorage(String path, long sz) {
        // Detection runs first so that the secondary candidate reflects the storages present now.
        detectSecondaryStorage();
        String targetExternalPath;
        String targetSecondaryPath;
        String targetInternalPath;
        // A leading "/" is added only when missing, so "a.txt" and "/a.txt" map to the same file.
        targetExternalPath = StoragePaths.externalDir + folderName + (path.startsWith("/")?path:"/"+path);
        targetSecondaryPath = StoragePaths.secondaryDir + folderName + (path.startsWith("/")?path:"/"+path);
        targetInternalPath = StoragePaths.internalDir + getInternalDataPath() + (path.startsWith("/")?path:"/"+path);
        //防止 /和不带/导致获取不同的文件路径

        File targetExternalFile  = new File(targetExternalPath);
        File targetSecondaryFile = new File(targetSecondaryPath);
        File targetInternalFile = new File(targetInternalPath);

        boolean extExists = targetExternalFile.exists();
        boolean secExists = targetSecondaryFile.exists();
        boolean intExists = targetInternalFile.exists();

        StatFs extFS = new StatFs(StoragePaths.externalDir);

        Long availBlocks = new Long(extFS.getAvailableBlocks());
        // The size of an existing target file is added because overwriting that file frees its
        // space. For example, 100 free blocks of 4096 bytes (409600 bytes) plus an existing
        // 100000-byte file is more than sz 500000, so the space is enough. Using Long keeps the
        // product from overflowing int.
        boolean hasEnoughSpace = (availBlocks * extFS.getBlockSize() + targetExternalFile.length() > sz ? true : false);

        if (hasEnoughSpace && canWriteExternal()) { //检测sdcard是否存在且可写
            // The second and third arguments carry the external and internal paths only where
            // those files already exist.
            return new StorageInfo(targetExternalPath, extExists?targetExternalPath:null
                    , intExists?targetInternalPath:null
                    , extExists, intExists, true);

        } else {
            // The secondary storage is tried only after external storage fails and only when
            // detection found a secondary storage.
            if (!TextUtils.isEmpty(StoragePaths.secondaryDir)) {
                long availableSpace = 0;
                boolean enoughSpaceOnEXT2 = false;

                String extsdcardPath = StoragePaths.secondaryDir;
                if (!TextUtils.isEmpty(extsdcardPath)) {
                    StatFs extSdcardStatFs = new StatFs(extsdcardPath);
                    availableSpace = new Long(extSdcardStatFs.getAvailableBlocks()) * extSdcardStatFs.getBlockSize();
                }
                enoughSpaceOnEXT2 = availableSpace + targetSecondaryFile.length() > sz;

                if (enoughSpaceOnEXT2 && canWriteSecondary()) {
                    // Here the first existence flag refers to the secondary copy, not the external
                    // one.
                    return new StorageInfo(targetSecondaryPath, secExists?targetSecondaryPath:null
                            , intExists ? targetInternalPath : null
                            , secExists, intExists, true);
                }
            }


            // The internal storage is the last choice, and its writability is not checked.
            StatFs intFS = new StatFs(StoragePaths.internalDir);

            Long availBlocks2 = new Long(intFS.getAvailableBlocks());
            boolean hasEnoughSpace2 = (availBlocks2 * intFS.getBlockSize() + targetInternalFile.length() > sz ? true : false);
            if (hasEnoughSpace2) {
                // Even when internal storage is chosen, the first path and flag still describe the
                // external copy.
                return new StorageInfo(targetInternalPath, extExists ? targetExternalPath : null
                        , intExists ? targetInternalPath : null
                        , extExists, intExists, true);
            }
            else {
                // A null path tells callers that no storage has room; they test getPath() for
                // empty.
                return new StorageInfo(null, extExists?targetExternalPath:null
                        , intExists?targetInternalPath:null
                        , extExists, intExists, false);
            }
        }
    }

    /**
     * 按照优先级顺序(外部->系统内置),选择存储器(优先使用文件存在的存储器)
     * @param fn 相对路径(不包含/mnt /sdcard）
     * @return 文件所在的实际存储路径，找不到时返回 null 或原路径
     */
    public static synchronized String findExistingPath(String fn) {
        // Returns "" for null or empty input, so callers such as resolvePath get "" rather than
        // null.
        if (fn == null || fn.equals("")) {
            return "";
        }
        else {
            // A path that already contains a known root and the app folder is returned as it is.
            // Any other path is looked up again under each root.
            if (!(fn.toLowerCase().startsWith(externalDir.toLowerCase() + "/") || (fn.toLowerCase().startsWith(internalDir.toLowerCase() + "/")))
                    || fn.toLowerCase().indexOf(getRelativeFolder().toLowerCase() + "/") < 0) {
                String resultPath = null;
                // The size 0 means this call only finds out which copies exist; the space check
                // does not matter here.
                StorageInfo info = StoragePaths.chooseStorage(fn, 0);
                // Prefers the copy that chooseStorage reports first, then the internal copy.
                if (info.existsPrimary) resultPath = info.primaryPath;
                else
                    if (info.existsSecondary) resultPath = info.secondaryPath;
                else
                    if (!(fn.toLowerCase().startsWith(externalDir.toLowerCase() + "/") || (fn.toLowerCase().startsWith(internalDir.toLowerCase() + "/"))))
                        return null;
                    else
                        return fn;
                return resultPath;
            }
            else {
                // 已包含存储器根目录和应用目录
                return fn;
            }
        }
    }

    /**
     * 将用户输入的路径转换为存储路径(这个路径不一定存在)
     * @param fn 用户输入的路径
     * @return 转换后的实际路径
     */
    public static synchronized String resolveWritePath(String fn) {
        // Returns null for null input. A full path that contains the app folder is returned as it
        // is; otherwise an existing copy is used, else the name is placed under getAppStorageDir.
        if (fn == null)
            return null;
        else
            if ((fn.toLowerCase().startsWith(externalDir.toLowerCase() + "/")
                || (secondaryDir != null && fn.toLowerCase().startsWith(secondaryDir.toLowerCase() + "/"))
                || fn.toLowerCase().startsWith(internalDir.toLowerCase() + "/")) && fn.toLowerCase().indexOf(getRelativeFolder().toLowerCase() + "/") >= 0)
        {
            return fn;
        }
        else {
            String ret = StoragePaths.findExistingPath(fn);
            // Only a null result from findExistingPath, meaning a relative name with no existing
            // copy, reaches this fallback.
            if (ret == null) ret = StoragePaths.getAppStorageDir() + (fn.startsWith("/")?fn:"/"+fn);
            return ret;
        }
    };

    public static String getExternalAppDir() {
        return externalDir + folderName;
    }

    public static String getInternalAppDir() {
        return internalDir + getInternalDataPath();
    }

    public static String getInternalDataPath() {
        // Built once; later calls to setPackageName or setFolderName do not change it.
        if (TextUtils.isEmpty(dataPath)) {
            dataPath = "/data/" + packageName + folderName;
        }

        return dataPath;
    }

    public static void setPackageName(String name) {
        if (!TextUtils.isEmpty(name)) {
            packageName = name;
        }
    }

    /**
     * 设置存储目录名称
     */
    public static void setFolderName(String fn) {
        // Empty input is ignored, and a separator is added in front, so "books" becomes "/books".
        if (!TextUtils.isEmpty(fn)) {
            if (!fn.startsWith(File.separator)) {
                fn = File.separator + fn;
            }

            folderName = fn;
        }
    }

    public static String getFolderName() {
        return folderName;
    }

    /**
     * 根据用户指定的存储目录名称和空间需求量的大小获实际存储路径
     * @param fn 存储目录名称
     * @param spaceRequired 存储空间大小
     * @return 实际存储路径
     */
    public static synchronized String resolveFilePath(String fn, long spaceRequired) {
        // The path is reduced to its part relative to the app folder, then placed on the first
        // root with room. If no root has room, resolveWritePath still produces a path, which may
        // be an existing copy or a path under the app storage folder.
        String path = stripStorageRoot(fn);
        StorageInfo info = chooseStorage(path, spaceRequired);

        if (!TextUtils.isEmpty(info.getPath()))
            return info.getPath();
        else
            return resolveWritePath(path);
    }

    public static synchronized boolean hasAvailableSpace() {
        // "/" matches no root prefix, so it reaches chooseStorage unchanged. The check then needs
        // more than 1048576 bytes free, plus the length of the app folder entry itself.
        String strip = stripStorageRoot("/");
        StorageInfo info = chooseStorage(strip, 1024*1024);
        return !TextUtils.isEmpty(info.getPath());
    }

    /**
     * 检测文件是否存在于手机存储卡中
     */
    public static synchronized boolean existsInStorage(String fileName) {
        // The name is appended under each root, so a relative path is expected. Only the first two
        // existence flags are checked.
        StorageInfo info = chooseStorage(fileName, 0);
        return info.existsPrimary || info.existsSecondary;
    }

    public static synchronized boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 检测机器的存储空间的架构(是否有其它存储空间)
     */
    private static synchronized boolean detectSecondaryStorage() {
        // Reset first, so a storage that has been removed is forgotten.
        StoragePaths.secondaryDir = null;
        boolean isFlashStorageExists = false;
        String internalStoragePath = System.getenv("INTERNAL_STORAGE");
        boolean isInternalStorageExists = isWritableDir(internalStoragePath);
        String externalStoragePath = System.getenv("EXTERNAL_STORAGE");
        boolean isExternalStorageExists = isWritableDir(externalStoragePath);

        String external2StoragePath = System.getenv("EXTERNAL_STORAGE2");
        boolean isExternal2StorageExists = isWritableDir(external2StoragePath);

        String flashStoragePath = System.getenv("EXTERNAL_FLASH_STORAGE");
        isFlashStorageExists = isWritableDir(flashStoragePath);

        String secondaryStoragePath = System.getenv("SECONDARY_STORAGE");
        boolean isSecondaryStorageExists = isWritableDir(secondaryStoragePath);

        // The environment variable that names the same directory as externalDir decides which
        // other variables are candidates. The first writable one among the rest, in the order
        // written, becomes secondaryDir. For example, if externalDir equals EXTERNAL_STORAGE,
        // INTERNAL_STORAGE is not writable and EXTERNAL_STORAGE2 is, then secondaryDir is
        // EXTERNAL_STORAGE2. If no variable matches externalDir, secondaryDir stays null.
        if (externalDir.equalsIgnoreCase(internalStoragePath)) {
            if (isExternalStorageExists) {
                StoragePaths.secondaryDir = externalStoragePath;
            } else if (isExternal2StorageExists) {
                StoragePaths.secondaryDir = external2StoragePath;
            } else if (isFlashStorageExists) {
                StoragePaths.secondaryDir = flashStoragePath;
            } else if (isSecondaryStorageExists) {
                StoragePaths.secondaryDir = secondaryStoragePath;
            }
        } else if (externalDir.equalsIgnoreCase(externalStoragePath)) {
            if (isInternalStorageExists) {
                StoragePaths.secondaryDir = internalStoragePath;
            } else if (isExternal2StorageExists) {
                StoragePaths.secondaryDir = external2StoragePath;
            } else if (isFlashStorageExists) {
                StoragePaths.secondaryDir = flashStoragePath;
            } else if (isSecondaryStorageExists) {
                StoragePaths.secondaryDir = secondaryStoragePath;
            }
        } else if (externalDir.equalsIgnoreCase(external2StoragePath)) {
            if (isInternalStorageExists) {
                StoragePaths.secondaryDir = internalStoragePath;
            } else if (isExternalStorageExists) {
                StoragePaths.secondaryDir = externalStoragePath;
            } else if (isFlashStorageExists) {
                StoragePaths.secondaryDir = flashStoragePath;
            } else if (isSecondaryStorageExists) {
                StoragePaths.secondaryDir = secondaryStoragePath;
            }
        } else if (externalDir.equalsIgnoreCase(flashStoragePath)) {
            if (isInternalStorageExists) {
                StoragePaths.secondaryDir = internalStoragePath;
            } else if (isExternalStorageExists) {
                StoragePaths.secondaryDir = externalStoragePath;
            } else if (isExternal2StorageExists) {
                StoragePaths.secondaryDir = external2StoragePath;
            } else if (isSecondaryStorageExists) {
                StoragePaths.secondaryDir = secondaryStoragePath;
            }
        } else if (externalDir.equalsIgnoreCase(secondaryStoragePath)) {
            if (isInternalStorageExists) {
                StoragePaths.secondaryDir = internalStoragePath;
            } else if (isExternalStorageExists) {
                StoragePaths.secondaryDir = externalStoragePath;
            } else if (isExternal2StorageExists) {
                StoragePaths.secondaryDir = external2StoragePath;
            } else if (isFlashStorageExists) {
                StoragePaths.secondaryDir = flashStoragePath;
            }
        }

        return !TextUtils.isEmpty(secondaryDir);
    }

    /** The root of the external storage (the sd card). */
    public static final String sdcardRoot = externalDir;

    /** The root of the system's data storage. */
    public static final String dataRoot = internalDir;

    /** The app's folder on the data storage, relative to dataRoot. */
    public static String getDataFolderName() {
        String dir = getInternalAppDir();
        // Removes the internalDir prefix, which leaves the same value as getInternalDataPath.
        return dir != null && dir.startsWith(internalDir) ? dir.substring(internalDir.length()) : dir;
    }

    /** The folder the app keeps its files in. */
    public static String getRootPath() {
        return getAppStorageDir();
    }

    /** A path without its storage root and app folder, as paths are compared across storages. */
    public static String normalizePath(String path) {
        return stripStorageRoot(path);
    }

    /** Where a file of the app stands: the existing copy, else where it is to be written. */
    public static String resolvePath(String fn) {
        // findExistingPath returns null only for a relative name with no existing copy. In that
        // case resolveWritePath places the name under getAppStorageDir.
        String found = findExistingPath(fn);
        return found != null ? found : resolveWritePath(fn);
    }

    /** The existing copy of a file of the app, or null. */
    public static String lookupPath(String fn) {
        return findExistingPath(fn);
    }

    public static String toAbsolutePath(String fn) {
        return resolvePath(fn);
    }

    public static String getAbsolutePath(String fn) {
        return resolvePath(fn);
    }

    public static String getExistingPath(String fn) {
        return findExistingPath(fn);
    }

    public static String getFilePath(String fn) {
        return resolvePath(fn);
    }

    public static String getExternalBasePath() {
        return getExternalAppDir();
    }

    public static String getInternalBasePath() {
        return getInternalAppDir();
    }

    public static boolean isFileExists(String fileName) {
        return existsInStorage(fileName);
    }

    public static boolean isSdcardAvailable() {
        return isExternalMounted();
    }
}
