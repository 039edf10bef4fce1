package geth;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class WhisperTest {
    static final Context CTX = new Context();
    static final byte[] TOPIC = {1, 2, 3, 4};

    static NewMessage message(String payload, byte[] topic, String symKeyID) {
        NewMessage m = new NewMessage();
        m.setPayload(payload.getBytes());
        m.setTopic(topic);
        m.setSymKeyID(symKeyID);
        return m;
    }

    static Criteria criteria(String symKeyID) {
        Criteria c = new Criteria(TOPIC);
        c.setSymKeyID(symKeyID);
        return c;
    }

    @Test void keyPairsAndSymmetricKeys() throws Exception {
        WhisperClient c = new WhisperClient("ws://keys");
        // copy re-imports pair's private key under a second id, so both ids give the same 65-byte
        // public key.
        String pair = c.newKeyPair(CTX), copy = c.addPrivateKey(CTX, c.getPrivateKey(CTX, pair));
        assertEquals(65, c.getPublicKey(CTX, copy).length);
        assertArrayEquals(c.getPublicKey(CTX, pair), c.getPublicKey(CTX, copy));
        // deleteKeyPair returns the id it removed, and hasKeyPair is false afterwards.
        assertEquals(pair, c.deleteKeyPair(CTX, pair));
        assertFalse(c.hasKeyPair(CTX, pair));
        // Symmetric keys get the same round trip: importing the exported bytes again gives an id
        // whose key bytes match.
        String sym = c.newSymmetricKey(CTX), same = c.addSymmetricKey(CTX, c.getSymmetricKey(CTX, sym));
        assertArrayEquals(c.getSymmetricKey(CTX, sym), c.getSymmetricKey(CTX, same));
        c.deleteSymmetricKey(CTX, sym);
        assertFalse(c.hasSymmetricKey(CTX, sym));
        // A deleted symmetric key id can no longer be read, and a 31-byte key is refused.
        assertThrows(Exception.class, () -> c.getSymmetricKey(CTX, sym));
        assertThrows(Exception.class, () -> c.addSymmetricKey(CTX, new byte[31]));
    }

    @Test void settingsThroughInfo() throws Exception {
        WhisperClient c = new WhisperClient("ws://settings");
        c.setMinimumPoW(CTX, 0.5);
        c.setMaxMessageSize(CTX, 1024);
        // Values set through the client come back through getInfo.
        assertEquals(0.5, c.getInfo(CTX).getMinPow());
        assertEquals(1024, c.getInfo(CTX).getMaxMessageSize());
        c.markTrustedPeer(CTX, CoreTest.ENODE);
        // The well-formed CoreTest.ENODE is accepted, but an enode whose id is only two hex digits
        // is refused.
        assertThrows(Exception.class, () -> c.markTrustedPeer(CTX, "enode://12@127.0.0.1:1"));
    }

    @Test void postsReachFilterOfAnotherNode() throws Exception {
        WhisperClient a = new WhisperClient("ws://a"), b = new WhisperClient("ws://b");
        // Both clients derive the key from the password pw, so b's filter receives a's posts under
        // it.
        String filter = b.newMessageFilter(CTX, criteria(b.generateSymmetricKeyFromPassword(CTX, "pw"))), key = a.generateSymmetricKeyFromPassword(CTX, "pw");
        a.post(CTX, message("one", TOPIC, key));
        a.post(CTX, message("two", TOPIC, key));
        // A four-zero topic doesn't match TOPIC, so this post counts on a but never reaches b's
        // filter.
        a.post(CTX, message("elsewhere", new byte[4], key));
        // a's Info counts all three posts, including the one that no filter matches.
        assertEquals(3, a.getInfo(CTX).getMessages());
        Messages got = b.getFilterMessages(CTX, filter);
        assertEquals(2, got.size());
        // Messages keep post order, so index 1 holds two.
        assertEquals("two", new String(got.get(1).getPayload()));
        // The first read emptied the filter, so the second read finds none.
        assertEquals(0, b.getFilterMessages(CTX, filter).size());
    }

    @Test void postToPublicKeyReachesPrivateKeyFilter() throws Exception {
        WhisperClient c = new WhisperClient("ws://pair");
        String pair = c.newKeyPair(CTX);
        Criteria crit = new Criteria(TOPIC);
        crit.setPrivateKeyID(pair);
        String filter = c.newMessageFilter(CTX, crit);
        // With an empty symmetric key id, the message is addressed by the public key set next. A
        // separate client posts it, and c's filter on the matching private key receives it.
        NewMessage m = message("secret", TOPIC, "");
        m.setPublicKey(c.getPublicKey(CTX, pair));
        new WhisperClient("ws://other").post(CTX, m);
        assertEquals("secret", new String(c.getFilterMessages(CTX, filter).get(0).getPayload()));
    }

    @Test void subscriptionReceivesUntilUnsubscribed() throws Exception {
        WhisperClient c = new WhisperClient("ws://subscribe");
        String key = c.newSymmetricKey(CTX);
        List<String> got = new ArrayList<>();
        Subscription s = c.subscribeMessages(CTX, criteria(key), m -> got.add(new String(m.getPayload())), 16);
        c.post(CTX, message("hello", TOPIC, key));
        // got is checked without waiting, so the test expects hello to have arrived when post
        // returns, and gone to be dropped once unsubscribed.
        s.unsubscribe();
        c.post(CTX, message("gone", TOPIC, key));
        assertEquals(List.of("hello"), got);
    }

    @Test void invalidPostsAndCriteriaRefused() throws Exception {
        WhisperClient c = new WhisperClient("ws://refuse");
        String key = c.newSymmetricKey(CTX);
        // A post with an empty key id and no public key throws, so does an 8-byte payload over a
        // maximum size of 4, and so does a filter with an empty key id.
        assertThrows(Exception.class, () -> c.post(CTX, message("no key", TOPIC, "")));
        c.setMaxMessageSize(CTX, 4);
        assertThrows(Exception.class, () -> c.post(CTX, message("too long", TOPIC, key)));
        assertThrows(Exception.class, () -> c.newMessageFilter(CTX, criteria("")));
    }
}
