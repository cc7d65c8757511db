package ext.codec.digest.hash.util;

public final class Md5 {
}
