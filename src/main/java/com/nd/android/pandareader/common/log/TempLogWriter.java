/*
 * Appends one line per call to a small text log in the app's temp folder, formatted as
 * value,YYYY-MM-DD HH:MM:SS,0. appendLogLine makes sure the folder exists, uses an existing log
 * file or builds its path under the storage dir, and starts the file over once it passes 2400
 * bytes. Failures to open or write are swallowed, so callers never see an error. log simply calls
 * appendLogLine.
 */
package com.nd.android.pandareader.common.log;

import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public final class TempLogWriter
{
    public static void appendLogLine(int value)
    {
        String tempDirPath = StoragePaths.resolveWritePath("/temp/");
        File tempDir = new File(tempDirPath);
        // mkdir creates only the last folder level; if the folder is neither present nor
        // creatable, nothing is logged.
        if(tempDir.exists() || tempDir.mkdir())
        {
            String logPath = StoragePaths.findExistingPath("/temp/templ.txt");
            // Falls back to a path under the app storage dir when no existing log file is found.
            if(logPath == null)
                logPath = (new StringBuilder(String.valueOf(StoragePaths.getAppStorageDir()))).append("/temp/templ.txt").toString();
            File logFile = new File(logPath);
            RandomAccessFile writer;
            try
            {
                writer = new RandomAccessFile(logFile, "rw");
                // start a new file once the log has grown too large
                if(writer.length() > 2400L)
                {
                    // Closing before the delete releases the handle, and the reopened file is
                    // empty. So a 2401-byte log is discarded before the new line goes in.
                    writer.close();
                    logFile.delete();
                    writer = new RandomAccessFile(logFile, "rw");
                }
            }
            catch(Exception exception)
            {
                // A failure to open ends the call quietly, with no line written.
                return;
            }
            String prefix = (new StringBuilder(String.valueOf(value))).append(",").toString();
            StringBuilder lineBuilder = new StringBuilder(String.valueOf(prefix));
            Calendar calendar = Calendar.getInstance();
            // Calendar fields 1, 2, 5, 11, 12 and 13 are year, month, day of month, 24-hour hour,
            // minute and second. Each part below 10 gets a leading zero, so hour 9 and minute 4
            // become 09 and 04.
            String yearText = (new StringBuilder(String.valueOf(""))).append(calendar.get(1)).toString();
            String yearPart = (new StringBuilder(String.valueOf(yearText))).append("-").toString();
            // Calendar months are zero-based
            int month = calendar.get(2) + 1;
            String monthPart;
            if(month < 10)
            	monthPart = yearPart + "0" + month;
            else
            	monthPart = yearPart + "" + month;
            String datePart = (new StringBuilder(String.valueOf(monthPart))).append("-").toString();
            int day = calendar.get(5);
            String dayPart;
            if(day < 10)
            	dayPart = datePart + "0" + day;
            else
            	dayPart = datePart + "" + day;
            String timeText = (new StringBuilder(String.valueOf(dayPart))).append(" ").toString();
            int hour = calendar.get(11);
            if(hour < 10)
            	timeText = timeText + "0" + hour;
            else
            	timeText = timeText + "" + hour;
            timeText = (new StringBuilder(String.valueOf(timeText))).append(":").toString();
            int minute = calendar.get(12);
            timeText = (new StringBuilder(String.valueOf(minute < 10 ? (new StringBuilder(String.valueOf(timeText))).append("0").toString() : timeText))).append(minute).append(":").toString();
            int second = calendar.get(13);
            String line = (new StringBuilder(String.valueOf(second < 10 ? (new StringBuilder(String.valueOf(timeText))).append("0").toString() : timeText))).append(second).toString();
            line = lineBuilder.append(line).toString();
            line = (new StringBuilder(String.valueOf(line))).append(",").toString();
            // The last field is always the constant 0.
            line = (new StringBuilder(String.valueOf(line))).append(0).toString();
            line = (new StringBuilder(String.valueOf(line))).append('\n').toString();
            try
            {
                // Seeking to the current length makes the write an append; getBytes uses the
                // platform default charset.
                writer.seek(writer.length());
                // The writer is closed once the write finishes.
                writer.write(line.getBytes());
            }
            catch(IOException ioexception) { }
            finally
            {
                try
                {
                    writer.close();
                }
                catch(IOException closeException) { }
            }
        }
    }


    public static void log(int value) {
        appendLogLine(value);
    }
}
