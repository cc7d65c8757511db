/*
 * Stand-in for libunrar, the native side of com.nd.unrar.RARFile: hands the work on to libarchive, which
 * reads rar archives (and any other kind it knows).
 */
#include "archive_common.h"

/* loadList(file, charset): calls the object's addFile(name, size) once per entry. */
JNIEXPORT jboolean JNICALL Java_com_nd_unrar_RARFile_loadList(JNIEnv *env, jobject self, jstring filePath, jstring charset) {
    const char *rar = (*env)->GetStringUTFChars(env, filePath, NULL);
    const char *cs = charset != NULL ? (*env)->GetStringUTFChars(env, charset, NULL) : NULL;
    struct archive *a = open_archive(rar, cs);
    struct archive_entry *entry;
    jmethodID addFile = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "addFile", "(Ljava/lang/String;J)V");
    int status = ARCHIVE_FATAL;
    (*env)->ReleaseStringUTFChars(env, filePath, rar);
    if (cs != NULL) {
        (*env)->ReleaseStringUTFChars(env, charset, cs);
    }
    if (a == NULL || addFile == NULL) {
        if (a != NULL) {
            archive_read_free(a);
        }
        return JNI_FALSE;
    }
    while ((status = archive_read_next_header(a, &entry)) == ARCHIVE_OK) {
        if (archive_entry_filetype(entry) == AE_IFDIR) {
            continue;
        }
        jstring name = (*env)->NewStringUTF(env, entry_name(entry));
        (*env)->CallVoidMethod(env, self, addFile, name, (jlong) archive_entry_size(entry));
        (*env)->DeleteLocalRef(env, name);
    }
    archive_read_free(a);
    return status == ARCHIVE_EOF;
}

/* extraFile(file, entry, output, charset): writes the entry of the archive to the output path. */
JNIEXPORT jboolean JNICALL Java_com_nd_unrar_RARFile_extraFile(JNIEnv *env, jobject self, jstring filePath,
                                                               jstring fileToExtract, jstring outputPath, jstring charset) {
    const char *rar = (*env)->GetStringUTFChars(env, filePath, NULL);
    const char *entry = (*env)->GetStringUTFChars(env, fileToExtract, NULL);
    const char *output = (*env)->GetStringUTFChars(env, outputPath, NULL);
    const char *cs = charset != NULL ? (*env)->GetStringUTFChars(env, charset, NULL) : NULL;
    jboolean ok = extract_entry(rar, entry, output, cs);
    (*env)->ReleaseStringUTFChars(env, filePath, rar);
    (*env)->ReleaseStringUTFChars(env, fileToExtract, entry);
    (*env)->ReleaseStringUTFChars(env, outputPath, output);
    if (cs != NULL) {
        (*env)->ReleaseStringUTFChars(env, charset, cs);
    }
    return ok;
}
