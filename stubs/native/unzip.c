/*
 * Stand-in for libunzip, the native side of com.nd.zip.ZipJNIInterface: hands the work on to libarchive.
 */
#include "archive_common.h"

/* UnZip(file, entry, output, charset): writes the entry of the zip file to the output path. */
JNIEXPORT jboolean JNICALL Java_com_nd_zip_ZipJNIInterface_UnZip(JNIEnv *env, jclass cls, jstring file, jstring path,
                                                                 jstring filePath, jstring charset) {
    const char *zip = (*env)->GetStringUTFChars(env, file, NULL);
    const char *entry = (*env)->GetStringUTFChars(env, path, NULL);
    const char *output = (*env)->GetStringUTFChars(env, filePath, NULL);
    const char *cs = charset != NULL ? (*env)->GetStringUTFChars(env, charset, NULL) : NULL;
    jboolean ok = extract_entry(zip, entry, output, cs);
    (*env)->ReleaseStringUTFChars(env, file, zip);
    (*env)->ReleaseStringUTFChars(env, path, entry);
    (*env)->ReleaseStringUTFChars(env, filePath, output);
    if (cs != NULL) {
        (*env)->ReleaseStringUTFChars(env, charset, cs);
    }
    return ok;
}

/* getZipEntries(file): the names of the zip's entries as a String[], or null when it cannot be read. */
JNIEXPORT jobject JNICALL Java_com_nd_zip_ZipJNIInterface_getZipEntries(JNIEnv *env, jclass cls, jstring filePath) {
    const char *zip = (*env)->GetStringUTFChars(env, filePath, NULL);
    struct archive *a = open_archive(zip, NULL);
    struct archive_entry *entry;
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jobjectArray names = NULL;
    int count = 0;
    (*env)->ReleaseStringUTFChars(env, filePath, zip);
    if (a == NULL) {
        return NULL;
    }
    while (archive_read_next_header(a, &entry) == ARCHIVE_OK) {
        count++;
    }
    archive_read_free(a);
    zip = (*env)->GetStringUTFChars(env, filePath, NULL);
    a = open_archive(zip, NULL);
    (*env)->ReleaseStringUTFChars(env, filePath, zip);
    if (a == NULL) {
        return NULL;
    }
    names = (*env)->NewObjectArray(env, count, string, NULL);
    for (int i = 0; i < count && archive_read_next_header(a, &entry) == ARCHIVE_OK; i++) {
        jstring name = (*env)->NewStringUTF(env, entry_name(entry));
        (*env)->SetObjectArrayElement(env, names, i, name);
        (*env)->DeleteLocalRef(env, name);
    }
    archive_read_free(a);
    return names;
}
