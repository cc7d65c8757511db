/*
 * Handler that loads protocol responses over the network with a file cache. A pull goes through
 * CachedLoadTask and a post through PostTask on the shared executor. fetch and post build the
 * response with dataCls's public byte[] constructor, save successful bytes and post
 * MSG_DATA_PULLED or MSG_ERROR stamped with the current generation. handleMessage drops stamped
 * messages from an older generation and otherwise calls the request's PullListener on this
 * handler's thread. cancel bumps the generation, stops the tracked download and clears queued
 * messages.
 */
package com.nd.android.pandareader.common.cache;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.backup.MultipartEncoder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.download.ProgressListener;
import com.nd.android.pandareader.download.UrlFetcher;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.sessionmanage.SessionInfo;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdResultData;
import com.nd.netprotocol.SuperByteNdData;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public final class NdDataLoader extends Handler {
	public static int checkRequest(RequestType type) {
		int     result  	= 0;
		
		// Returns 0 when the request may go ahead. Without login only ACT is allowed (-103
		// otherwise); with no network it returns -100, and the login check comes first.
		if (!SessionManager.isLoggedIn() && type != RequestType.ACT) result = -103;
		else if (!DownloadClient.isNetworkAvailable()) result = -100;
		return result;
	}
	
    /**
     * Builds the cache file path temp/<name>.dat from the session id or "__", the device token,
     * the type name, the code, the flag and the entity values, so any change to one of these gives
     * a new file. Returns null if building throws.
     */
    public static String buildCacheFilePath(RequestType requestType, int code, RequestFlag flag, ContentValues entity) {
        String  result      = null;
        StringBuilder entryNameBuilder;
        String			 entryNameStr;

        try {
            final SessionInfo tSession = SessionManager.getSession();
            
            entryNameBuilder = new StringBuilder()
                .append(tSession == null ? "__" : tSession.getId())
                .append(ApplicationInit.deviceToken)
                .append(requestType.name())
                .append(code);
            if (flag != null) {
                // The base flag field is also public, so it appears twice: a flag of 3 adds "3"
                // here and "flag=3" below.
                entryNameBuilder.append(flag.flag);

                // every public field of the flag takes part in the cache key
                Field[] fields = flag.getClass().getFields();
                if (fields != null && fields.length > 0) {
                    Class type;
                    for (final Field field : fields) {
						entryNameBuilder.append(field.getName()).append("=");
						type = field.getType();

						if (type == int.class) {
							entryNameBuilder.append(field.getInt(flag));
						} else if (type == long.class) {
							entryNameBuilder.append(field.getLong(flag));
						} else if (type == float.class) {
							entryNameBuilder.append(field.getFloat(flag));
						} else if (type == char.class) {
							entryNameBuilder.append(field.getChar(flag));
						} else if (type == boolean.class) {
							entryNameBuilder.append(field.getBoolean(flag));
						} else {
							// Other types, including double, short and objects, are appended as
							// the boxed value's string.
							entryNameBuilder.append(field.get(flag));
						}
	                }
                }
            }
            
            if (entity != null && entity.size() > 0) {
                final Set<Map.Entry<String, Object>> valueSet = entity.valueSet();
                String key;
                Object value;

                for (final Map.Entry<String, Object> entry : valueSet) {
                    if (entry == null) continue;

                    key     = entry.getKey();
                    value   = entry.getValue();

                    // A nickname entry is left out, so two requests differing only in nickname
                    // share one cache file.
                    if (TextUtils.isEmpty(key) || key.equals("nickname") || value == null) continue;

                    entryNameBuilder.append(key).append("=").append(value).append(", ");
                }
            }
            LogUtils.debug("$$ NdData Name: " + entryNameBuilder);
            entryNameStr    = ReaderUtils.normalizeString(entryNameBuilder.toString());
            result          = StoragePaths.resolveWritePath(String.format("temp/%1$s.dat", entryNameStr));
        } catch (final Exception ex) {
            LogUtils.error(ex);
        }
        return result;
    }

    /**
     * Reads the cache file and builds a response from it. It returns null for a null type or
     * class, an empty or unreadable file, or a failed build.
     */
    public static Object parseResponse(RequestType requestType, Class dataCls, String cacheFilePath) {
        Object  data    = null;
        byte[]  dataBytes;

        if (requestType != null && dataCls != null) {
            dataBytes = CacheFileUtils.readFileBytesByPath(cacheFilePath);
            if (dataBytes != null && dataBytes.length > 0) {
                data = newResponse(requestType, dataCls, dataBytes);
            }
        }
        return data;
    }

    /**
     * Only QT and ACT bytes are turned into objects; DOM yields null, so DOM requests never use a
     * cached copy.
     */
    private static Object newResponse(RequestType requestType, Class dataCls, byte[] dataBytes) {
        Object result = null;
        if (requestType != null && dataCls != null) {
            try {
                switch (requestType) {
                case QT:
                case ACT:
                    result = dataCls.getConstructor(byte[].class).newInstance(dataBytes);
                    break;
                default:
                    break;
                }
            } catch (final Exception ex) {
                LogUtils.error(ex);
            }
        }
        return result;
    }

	/**
	 * Checks whether the cache file is older than ten minutes.
	 */
    public static boolean isExpired(String fileName) {
		return isExpired(fileName, 600000L);
	}
	
    /**
     * A missing name or file counts as expired. For example, a file modified 300000 ms ago with a
     * span of 600000 is fresh, and a span of 0 marks an existing file expired.
     */
    public static boolean isExpired(String fileName, long expiredSpan) {
		boolean isExpired = true;

		if (!TextUtils.isEmpty(fileName)) {
			File file = new File(fileName);
			if (file.exists()) {
				isExpired = System.currentTimeMillis() - file.lastModified() >= expiredSpan;
			}
		}
		return isExpired;
	}

	/**
	 * Blocking GET run from CachedLoadTask. Error codes: -104 for an empty source or no class, the
	 * checkRequest codes, -102 for no bytes, -108 when building or posting throws. On any error it
	 * posts MSG_ERROR and returns the data, which may be null.
	 */
	public final Object fetch(final RequestType requestType, final int requestId, final String src, final Class dataCls, final RequestFlag flag, final String cacheFilePath, final PullListener listener) {
        // Stamped into both outgoing messages, so results from a fetch started before cancel are
        // discarded.
        final int gen = generation;
        final ProgressListener statusListener;
        Object data = null;
        byte[] dataBytes;
        int errorCode;
        
        errorCode = -104;
	    if (!TextUtils.isEmpty(src) && dataCls != null) {
	        errorCode = checkRequest(requestType);
	    }

	    if (errorCode == 0) {
            statusListener = new FetchStatusListener(this);
            dataBytes   = DownloadClient.getDefault().fetchBytesWithListener(src, statusListener);
            if (dataBytes != null && dataBytes.length > 0) {
                try {
                    data = dataCls.getConstructor(byte[].class).newInstance(dataBytes);
                    
                    // Only successful responses (resultState 10000) are saved, and ACT ones only
                    // with a positive nextUpdateTimeSpan, which matches the zero-span rule
                    // CachedLoadTask applies when reading.
                    if (!TextUtils.isEmpty(cacheFilePath) 
                        && (data instanceof BaseNdData)
                        && ((BaseNdData)data).resultState == 10000
                        && (requestType != RequestType.ACT || !(data instanceof SuperByteNdData) || ((SuperByteNdData) data).nextUpdateTimeSpan > 0)) {
                        CacheFileUtils.saveBytesAsync(dataBytes, cacheFilePath);
                    }
                    obtainMessage(MSG_DATA_PULLED, gen, 1, new LoadMessage(requestType, requestId, data, flag, listener))
                            .sendToTarget();
				} catch (Exception e) {
					LogUtils.error(e);
					errorCode = -108;
				}
			} else {
				errorCode = -102;
			}
		}
		if (errorCode != 0) {
			final LoadMessage errorMessage = new LoadMessage(requestType, requestId, data, flag, listener);
			errorMessage.errorCode = errorCode;
			obtainMessage(MSG_ERROR, gen, 1, errorMessage).sendToTarget();
		}

		return data;
	}

    /**
     * Blocking POST with params as the body and MultipartEncoder's default headers, otherwise the
     * same checks, codes and messages as fetch. PostTask passes a null cache path, so its
     * responses are not saved.
     */
    public final Object post(RequestType requestType, int requestCode, String src,
            Class dataCls, RequestFlag flag, String cacheFilePath,
            PullListener listener, byte[] params) {
        final int gen = generation;
        final ProgressListener statusListener;
        Object data = null;
        byte[] dataBytes;
        int errorCode;

        errorCode = -104;
        if (!TextUtils.isEmpty(src) && dataCls != null) {
            errorCode = checkRequest(requestType);
        }

        if (errorCode == 0) {
            statusListener = new PostStatusListener(this);
            final UrlFetcher client = (UrlFetcher)DownloadClient.create(HttpMethod.post);

            client.setResponseBody(params);
            client.setHeaders(MultipartEncoder.getDefaultHeaders());

            dataBytes   = client.fetchBytes(src, -1 ,statusListener);
            if (dataBytes != null && dataBytes.length > 0) {
                try {
                    data = dataCls.getConstructor(byte[].class).newInstance(dataBytes);

                    if (!TextUtils.isEmpty(cacheFilePath) 
                            && data instanceof BaseNdData
                            && ((BaseNdData)data).resultState == 10000) {
                        CacheFileUtils.saveBytesAsync(dataBytes, cacheFilePath);
                    }
                    obtainMessage(MSG_DATA_PULLED, gen, 1, new LoadMessage(requestType, requestCode, data, flag, listener))
                            .sendToTarget();
                } catch (Exception e) {
                    LogUtils.error(e);
                    errorCode = -108;
                }
            } else {
                errorCode = -102;
            }
        }
        if (errorCode != 0) {
            final LoadMessage errorMessage = new LoadMessage(requestType, requestCode, data, flag, listener);
            errorMessage.errorCode = errorCode;
            obtainMessage(MSG_ERROR, gen, 1, errorMessage).sendToTarget();
        }

        return data;
    }

	/**
	 * QT pull with no cache path and fetchDirectly set, so CachedLoadTask always goes to the
	 * network unless cancelled first.
	 */
	public final Future pullQt(int requestCode, String requestString, RequestFlag flag, PullListener listener) {
		return submitTask(RequestType.QT, requestCode, requestString, NdResultData.class, flag, null, listener, true);
	}

	public final Future submitTask(RequestType requestType, int requestCode, String requestString, Class dataCls, RequestFlag flag, String cacheFilePath, PullListener listener, boolean fetchDirectly) {
        return CacheFileUtils.getExecutor().submit(
                new CachedLoadTask(this, requestType, dataCls, cacheFilePath, fetchDirectly, requestCode, flag, listener, requestString));
    }

    public final Future submitPost(RequestType requestType, String requestString, Class dataCls, PullListener listener, byte[] params) {
        return CacheFileUtils.getExecutor().submit(
                new PostTask(this, requestType, requestString, dataCls, listener, params));
    }
	/**
	 * Id of the running download; reset to -1 once a result was delivered.
	 */
	int                      status;

	/**
	 * Bumped on every cancel; results stamped with an older value are dropped.
	 */
	volatile int             generation;

	public final void cancel() {
		// Incremented before the download is stopped, so results already queued or still being
		// produced carry an old stamp and are dropped.
		generation++;
		if (status != -1) {
			DownloadClient.cancel(status);
		}
	    removeMessages(MSG_LOADING);
	    removeMessages(MSG_DATA_PULLED);
	    removeMessages(MSG_ERROR);
	}

	public final void release() { cancel(); }

    @Override
    public final void handleMessage(Message msg) {
        LoadMessage loadMessage;
        // arg2 of 1 marks a stamped message; every message posted in this class is stamped.
        if (msg.arg2 == 1 && msg.arg1 != generation) return;
        if (msg.what == MSG_DATA_PULLED) {
            if (msg.obj != null && msg.obj instanceof LoadMessage) {
                loadMessage = (LoadMessage)msg.obj;
                if (loadMessage.listener != null) {
                    // data is cast to BaseNdData, so dataCls must build a subclass of it.
                    loadMessage.listener.onPulled(loadMessage.requestId, (BaseNdData)loadMessage.data, loadMessage.flag);
                }
            }
            // Marks that no download is running, so a later cancel skips DownloadClient.cancel.
            status = -1;
        } else if (msg.what == MSG_ERROR) {
            if (msg.obj != null && msg.obj instanceof LoadMessage) {
                loadMessage = (LoadMessage)msg.obj;
                if (loadMessage.listener != null) {
                    loadMessage.listener.onError(loadMessage.requestId, loadMessage.errorCode, loadMessage.flag);
                }
            }
            status = -1;
        }
    }

    final static int         MSG_LOADING      = 2100;
    final static int         MSG_DATA_PULLED  = 2101;
    final static int         MSG_ERROR        = 2102;


	// The names the zone's views and the reader use for the calls above.

	public final Future pull(RequestType requestType, int requestCode, String requestString, Class dataCls, RequestFlag flag, String cacheFilePath, PullListener listener, boolean fetchDirectly) {
		return submitTask(requestType, requestCode, requestString, dataCls, flag, cacheFilePath, listener, fetchDirectly);
	}

	public final Future request(RequestType requestType, String requestString, Class dataCls, PullListener listener, byte[] params) {
		return submitPost(requestType, requestString, dataCls, listener, params);
	}

	/**
	 * Same effect as cancel and release.
	 */
	public final void reset() {
		cancel();
	}
}
