/*
 * Stand-in shared by libunzip and libunrar, the native archive libraries that the app loads and that came
 * with no source: both hand the reading on to Debian's libarchive.
 */
#ifndef ARCHIVE_COMMON_H
#define ARCHIVE_COMMON_H

#include <jni.h>
#include <archive.h>
#include <archive_entry.h>
#include <stdio.h>
#include <string.h>

/* Opens an archive for reading, its entry names decoded from the given charset (an entry flagged UTF-8 is read as such). */
static struct archive *open_archive(const char *path, const char *charset) {
    struct archive *a = archive_read_new();
    char option[64];
    archive_read_support_format_all(a);
    archive_read_support_filter_all(a);
    if (charset != NULL && *charset) {
        snprintf(option, sizeof option, "hdrcharset=%s", charset);
        archive_read_set_options(a, option);
    }
    if (archive_read_open_filename(a, path, 16384) != ARCHIVE_OK) {
        archive_read_free(a);
        return NULL;
    }
    return a;
}

static const char *entry_name(struct archive_entry *entry) {
    const char *name = archive_entry_pathname_utf8(entry);
    return name != NULL ? name : archive_entry_pathname(entry);
}

/* Writes the named entry of the archive to the output file; entry names match with either slash. */
static jboolean extract_entry(const char *path, const char *wanted, const char *output, const char *charset) {
    struct archive *a = open_archive(path, charset);
    struct archive_entry *entry;
    jboolean done = JNI_FALSE;
    if (a == NULL) {
        return JNI_FALSE;
    }
    while (!done && archive_read_next_header(a, &entry) == ARCHIVE_OK) {
        const char *name = entry_name(entry);
        size_t i, n = strlen(wanted);
        int same = name != NULL && strlen(name) == n;
        for (i = 0; same && i < n; i++) {
            char x = name[i] == '\\' ? '/' : name[i], y = wanted[i] == '\\' ? '/' : wanted[i];
            same = x == y;
        }
        if (same && archive_entry_filetype(entry) == AE_IFREG) {
            FILE *out = fopen(output, "wb");
            char buf[16384];
            la_ssize_t got;
            if (out == NULL) {
                break;
            }
            while ((got = archive_read_data(a, buf, sizeof buf)) > 0) {
                fwrite(buf, 1, (size_t) got, out);
            }
            done = got == 0 && fclose(out) == 0;
            if (got != 0) {
                fclose(out);
            }
        }
    }
    archive_read_free(a);
    return done;
}

#endif
