/*
 * Stand-in for libndnetprotocol, the native parser of the server's answers behind the
 * `native boolean parseXxx(byte[])` methods of com.nd.netprotocol. It came with no source, so the answers
 * here are in a plain byte format of this stand-in's own, which the server stand-in writes too:
 *
 *   the answer is a sequence of records, with nothing before, between or after them; a record is
 *     kind   1 byte: 'M' the master record, 'D' a detail or entry record, 'P' the page information,
 *            'T' the meta record
 *     count  2 bytes, big-endian: the number of its fields
 *     fields count times: 4 bytes big-endian, the length, then that many bytes of UTF-8 text
 *
 * Each record goes, as an ArrayList of its fields' Strings in their order, to the setter of its kind that
 * the class declares (M: setMasterList, setMasterData, setMaster or setDataValue; D: setEntryData,
 * setDetailList or setDetailData; P: setPageInfo; T: setMetaData), in the order the records come.
 * Records of nested lists go to their adder with the index of the record they belong to, counted in the
 * order the records come (the last one before):
 *   F a frame                 addFrameEntity(list)                         (the zone configuration's frames)
 *   B a tab of the last frame  addFrameTabEntity(frame, list)
 *   E a form                  addFormEntityData(list)                      (the forms of a store page)
 *   S an item of the last form addStyleFormData(form, list)
 *   C a child of the last item addSubStyleFormData(form, item, list)
 * The parse
 * answers false, with no record after the fault handed on, when the bytes are null or empty, a record is cut
 * short, its kind is none of these, the class has no setter of that kind, or the setter throws (its
 * exception is cleared).
 *
 * The records and fields of each parse method, [index] field as its setter reads them (see the Java class):
 * NdAccoundData.parseAccountData
 *     M setMasterList: [0] resultState, [1] item, [i+2] item, [5] account, [6] nickName, [7] userHeadImg, [8] item, [9] item, [i+10] item, [1] errMsg
 * NdActionData.parseNdActionData
 *     M setMasterList: [offset+0] message, [offset+1] isActionNewStatus, [offset+2] actionNewCount, [offset+3] actionNewCountString
 * NdAdData.parseAdData
 *     D setEntryData: [0] resultState, [1] platform, [2] title, [3] adImgSrc, [4] adUrl, [1] errMsg
 * NdAppraiseRecommendData.parseAppraiseRecommendData
 *     M setMasterList: [0] resultState, [1] pandaLocalIdentifyTitle, [1] errMsg
 *     D setDetailList: [0] resUrl, [1] resImg, [2] resName, [3] resId, [4] readOnlineHref
 * NdBookInfoData.parseBookInfoData
 *     M setDataValue: [0] resultState, [1] bookId, [2] bookName, [3] resType, [1] errMsg
 * NdBookTopData.parseBookTopData
 *     D setEntryData: [0] resName, [1] resImgUrl, [2] readerHeroLevel, [3] readerHeroCount, [4] scoreLeave, [5] actionUrl, [6] readerHeroUrl
 *     P setPageInfo: [0] resultState, [1] recordNum, [2] pageSize, [3] pageIndex, [4] pageNum, [1] errMsg
 * NdFavoriteData.parseFavoriteData
 *     D setEntryData: [0] bookID, [1] bookName, [2] authorName, [3] cname, [4] imageUrl, [5] actionUrl
 *     P setPageInfo: [0] resultState, [1] recordNum, [2] pageSize, [3] pageIndex, [4] pageNum, [1] errMsg
 * NdFrameInfoData.parseNdFrameInfoData
 *     M setMasterList: [0] resultState, [1] actionId, [2] applicationId, [3] nextUpdateTimeSpan, [1] errMsg
 * NdLeyinOrderData.parseLeyinOrderData
 *     D setEntryData: [0] resImg, [1] orderNumber, [2] resName, [3] resID, [4] orderCount, [5] orderStatus, [6] OrderCoin, [7] OrderPrice, [8] ActionUrl, [9] ndAction
 *     P setPageInfo: [0] resultState, [1] recordNum, [2] pageSize, [3] pageIndex, [4] pageNum, [1] errMsg
 * NdLoginData.parseNdLoginData
 *     M setMasterList: [0+getStartIndex(true] sessionId
 * NdMessageData.parseMessageData
 *     D setEntryData: [0] autoId, [1] sendId, [2] sendNickName, [3] sendHeadImg, [4] recId, [5] recNickName, [6] recHeadImg, [7] content, [8] status, [9] sendTime, [10] noReadCount, [11] shortSendTime, [12] isSysMessage
 *     P setPageInfo: [0] resultState, [1] recordNum, [2] pageSize, [3] pageIndex, [4] pageNum, [1] errMsg
 * NdMonthTicketData.parseMonthTicketData
 *     D setEntryData: [0] resName, [1] ticketCount, [2] resImg, [3] addTime, [4] actionUrl
 *     P setPageInfo: [0] resultState, [1] recordNum, [2] pageSize, [3] pageIndex, [4] pageNum, [1] errMsg
 * NdMyTicketData.parseMyTicketData
 *     M setMasterList: [0] resultState, [1] headParts, [2] content, [3] footer, [1] errMsg
 * NdMyUrgeInfoData.parseMyUrgeInfoData
 *     M setMasterList: [0] resultState, [1] headText, [2] spanText, [3] entriesText, [4] footer, [1] errMsg
 * NdPaymentData.parsePaymentData
 *     D setEntryData: [0] bookID, [1] bookName, [2] subName, [3] orderPrice, [4] payTime, [5] actionUrl, [6] yesterPrice
 *     P setPageInfo: [0] resultState, [1] recordNum, [2] pageSize, [3] pageIndex, [4] pageNum, [1] errMsg
 * NdPersonalData.parsePersonalData
 *     M setMasterList: [0] resultState, [1] account, [2] nickName, [3] userHeadImgUrl, [4] userLevel, [5] userVipLevel, [6] noReadCount, [7] userTotalCoin, [8] userPandaCoin, [9] userPandaGiftCoin, [10] signIn, [11] metadata, [12] orderBy, [13] vipHint
 * NdPlugInData.parsePlugInData
 *     D setDetailData: [0] item, [1] item, [2] item, [3] item, [4] item, [5] item, [6] item, [7] item, [8] item, [9] item, [10] item, [11] item
 *     M setMasterData: [0] item, [1] item, [2] item, [3] item, [4] item, [5] vipBaseUrl
 * NdPurchaseData.parsePurchaseData
 *     M setMasterData: [0] item, [1] downloadUrl
 * NdPushData.parsePushData
 *     M setDataValue: [0] resultState, [1] id, [2] title, [3] url, [4] content, [5] timeInterval, [1] errMsg
 * NdRequiredData.parseRequiredData
 *     M setMaster: [0] item, [1] rmId, [2] actionId, [3] description, [4] strStime
 * NdResultData.parseResultData
 *     M setMasterList: [0] resultState, [1] res, [1] errMsg
 * NdRewardInfoData.parseRewardInfoData
 *     M setDataValue: [0] resultState, [1] userName, [2] coin, [3] payNum, [4] imgUrl, [1] errMsg
 * NdSignData.parseSignData
 *     M setMasterData: [0] item, [1] toastText
 * NdSignDetailData.parseSignDetailData
 *     M setMasterData: [0] tagStr, [1] tagStr, [2] tagStr, [3] coinStr
 * NdStyleFormData.parseStyleFormData
 *     M setMasterList: [idx++] title, [idx++] focusTabId, [idx++] frameName, [idx++] focusFormName
 * NdTempl2Data.parseTempl2Data
 *     D setEntryData: [index++] imageUrl, [index++] ctt_1, [index++] ctt_2, [index++] ctt_3, [index++] ctt_4, [index++] ctt_5, [index++] ctt_6, [index++] actionUrl
 *     T setMetaData: [0] resultState, [index++] title, [index++] recordNum, [index++] pageSize, [index++] pageIndex, [index++] pageNum, [index++] btnTitle, [index++] btnUrl, [1] errMsg
 * NdUrgeUpdateData.parseUrgeUpdateData
 *     D setEntryData: [index++] resName, [index++] resImg, [index++] content, [index++] addTime, [index++] actionUrl
 *     P setPageInfo: [0] resultState, [index++] recordNum, [index++] pageSize, [index++] pageIndex, [index++] pageNum, [1] errMsg
 * NdZoneConfigData.parseZoneConfigData
 *     M setMasterList: [index++] commentMaxLength, [index++] rewardCommentMaxLength, [index++] notesCommentMaxLength, [index++] urgeUpdateCommentMaxLength, [index++] userMessageContentMaxLength, [index++] rewardCoinMin, [index++] clientFrameType, [index] isAutoPandaMulityWML
 * RequestMonthTicketInfoNdData.parseRequestMonthTicketInfoNdData
 *     M setMasterList: [0] resultState, [1] resId, [2] userId, [3] content, [4] author, [5] resname, [6] username, [7] ticketCount, [8] ticketHelpUrl, [9] currentCount, [10] monthRank, [11] monthLeave, [12] userImgSrc, [13] ticketDesc
 * RequestUrgeInfoNdData.parseRequestUrgeInfoNdData
 *     M setMasterList: [0] resultState, [1] resId, [2] userId, [3] content, [4] resName, [5] userName, [6] ticketCount, [7] exchangeUrl, [8] userImgSrc, [9] urgeType, [10] ticketDesc, [1] errMsg
 */
#include <jni.h>
#include <string.h>

static const char *const SETTERS[][5] = {
    {"M", "setMasterList", "setMasterData", "setMaster", "setDataValue"},
    {"D", "setEntryData", "setDetailList", "setDetailData", NULL},
    {"P", "setPageInfo", NULL, NULL, NULL},
    {"T", "setMetaData", NULL, NULL, NULL},
};

/* The adders of nested records: kind, name, signature, how many indexes go before the list. */
static const struct {
    unsigned char kind;
    const char *name;
    const char *signature;
    int indexes;
} ADDERS[] = {
    {'F', "addFrameEntity", "(Ljava/util/ArrayList;)V", 0},
    {'B', "addFrameTabEntity", "(ILjava/util/ArrayList;)V", 1},
    {'E', "addFormEntityData", "(Ljava/util/ArrayList;)V", 0},
    {'S', "addStyleFormData", "(ILjava/util/ArrayList;)V", 1},
    {'C', "addSubStyleFormData", "(IILjava/util/ArrayList;)V", 2},
};

static unsigned long read_be(const unsigned char *p, int n) {
    unsigned long v = 0;
    for (int i = 0; i < n; i++) {
        v = (v << 8) | p[i];
    }
    return v;
}

/* The setter of this record kind that the object's class declares, or NULL; *indexes is set to how many
 * indexes it takes before the list. */
static jmethodID find_setter(JNIEnv *env, jclass cls, unsigned char kind, int *indexes) {
    *indexes = 0;
    for (size_t k = 0; k < sizeof ADDERS / sizeof ADDERS[0]; k++) {
        if (ADDERS[k].kind == kind) {
            jmethodID id = (*env)->GetMethodID(env, cls, ADDERS[k].name, ADDERS[k].signature);
            if (id == NULL) {
                (*env)->ExceptionClear(env);
            }
            *indexes = ADDERS[k].indexes;
            return id;
        }
    }
    for (size_t k = 0; k < sizeof SETTERS / sizeof SETTERS[0]; k++) {
        if (SETTERS[k][0][0] != kind) {
            continue;
        }
        for (int i = 1; i < 5 && SETTERS[k][i] != NULL; i++) {
            jmethodID id = (*env)->GetMethodID(env, cls, SETTERS[k][i], "(Ljava/util/ArrayList;)V");
            if (id != NULL) {
                return id;
            }
            (*env)->ExceptionClear(env);
        }
    }
    return NULL;
}

static jboolean parse(JNIEnv *env, jobject self, jbyteArray data) {
    jsize size = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *bytes;
    jboolean ok = size > 0;
    jclass cls = (*env)->GetObjectClass(env, self);
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID newList = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jmethodID newString = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
    jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
    if (!ok) {
        return JNI_FALSE;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    const unsigned char *p = (const unsigned char *) bytes, *end = p + size;
    /* the index of the last frame, the last form and the last item of that form */
    jint frame = -1, form = -1, item = -1;
    while (ok && p < end) {
        unsigned char kind = *p++;
        int indexes;
        jmethodID setter = find_setter(env, cls, kind, &indexes);
        unsigned long count;
        jobject list;
        if (setter == NULL || end - p < 2) {
            ok = JNI_FALSE;
            break;
        }
        count = read_be(p, 2);
        p += 2;
        list = (*env)->NewObject(env, listClass, newList);
        for (unsigned long i = 0; ok && i < count; i++) {
            unsigned long length;
            if (end - p < 4 || (unsigned long) (end - p - 4) < (length = read_be(p, 4))) {
                ok = JNI_FALSE;
                break;
            }
            p += 4;
            jbyteArray raw = (*env)->NewByteArray(env, (jsize) length);
            (*env)->SetByteArrayRegion(env, raw, 0, (jsize) length, (const jbyte *) p);
            jobject text = (*env)->NewObject(env, stringClass, newString, raw, utf8);
            (*env)->CallBooleanMethod(env, list, add, text);
            (*env)->DeleteLocalRef(env, raw);
            (*env)->DeleteLocalRef(env, text);
            p += length;
        }
        if (ok) {
            switch (kind) {
            case 'F':
                frame++;
                break;
            case 'E':
                form++;
                item = -1;
                break;
            case 'S':
                item++;
                break;
            }
            if (indexes == 0) {
                (*env)->CallVoidMethod(env, self, setter, list);
            } else if (indexes == 1) {
                (*env)->CallVoidMethod(env, self, setter, kind == 'B' ? frame : form, list);
            } else {
                (*env)->CallVoidMethod(env, self, setter, form, item, list);
            }
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
                ok = JNI_FALSE;
            }
        }
        (*env)->DeleteLocalRef(env, list);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ok;
}

#define PARSE(cls, method) \
    JNIEXPORT jboolean JNICALL Java_com_nd_netprotocol_##cls##_##method(JNIEnv *env, jobject self, jbyteArray data) { \
        return parse(env, self, data); \
    }

PARSE(NdAccoundData, parseAccountData)
PARSE(NdActionData, parseNdActionData)
PARSE(NdAdData, parseAdData)
PARSE(NdAppraiseRecommendData, parseAppraiseRecommendData)
PARSE(NdBookInfoData, parseBookInfoData)
PARSE(NdBookTopData, parseBookTopData)
PARSE(NdFavoriteData, parseFavoriteData)
PARSE(NdFrameInfoData, parseNdFrameInfoData)
PARSE(NdLeyinOrderData, parseLeyinOrderData)
PARSE(NdLoginData, parseNdLoginData)
PARSE(NdMessageData, parseMessageData)
PARSE(NdMonthTicketData, parseMonthTicketData)
PARSE(NdMyTicketData, parseMyTicketData)
PARSE(NdMyUrgeInfoData, parseMyUrgeInfoData)
PARSE(NdPaymentData, parsePaymentData)
PARSE(NdPersonalData, parsePersonalData)
PARSE(NdPlugInData, parsePlugInData)
PARSE(NdPurchaseData, parsePurchaseData)
PARSE(NdPushData, parsePushData)
PARSE(NdRequiredData, parseRequiredData)
PARSE(NdResultData, parseResultData)
PARSE(NdRewardInfoData, parseRewardInfoData)
PARSE(NdSignData, parseSignData)
PARSE(NdSignDetailData, parseSignDetailData)
PARSE(NdStyleFormData, parseStyleFormData)
PARSE(NdTempl2Data, parseTempl2Data)
PARSE(NdUrgeUpdateData, parseUrgeUpdateData)
PARSE(NdZoneConfigData, parseZoneConfigData)
PARSE(RequestMonthTicketInfoNdData, parseRequestMonthTicketInfoNdData)
PARSE(RequestUrgeInfoNdData, parseRequestUrgeInfoNdData)
