package ext.security.codec.digest.hash;

public final class SignHasher {
}
