package geth;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CoreTest {
    static final String ENODE = "enode://" + "ab".repeat(64) + "@127.0.0.1:30303";

    static NodeConfig config(long networkID) {
        NodeConfig c = new NodeConfig();
        c.setMaxPeers(25);
        c.setEthereumEnabled(true);
        c.setEthereumNetworkID(networkID);
        c.setEthereumGenesis("{}");
        c.setEthereumDatabaseCache(16);
        c.setEthereumNetStats("name:secret@127.0.0.1:3000");
        c.setWhisperEnabled(true);
        c.setPprofAddress("127.0.0.1:6060");
        return c;
    }

    @Test void nodeConfigSettingsReadBackAndCompare() throws Exception {
        NodeConfig empty = new NodeConfig();
        assertNull(empty.getBootstrapNodes());
        assertNull(empty.getEthereumGenesis());
        assertEquals(0, empty.getMaxPeers());
        assertFalse(empty.getWhisperEnabled());

        NodeConfig a = config(1);
        assertEquals(25, a.getMaxPeers());
        assertTrue(a.getEthereumEnabled());
        assertEquals(1, a.getEthereumNetworkID());
        assertEquals("{}", a.getEthereumGenesis());
        assertEquals(16, a.getEthereumDatabaseCache());
        assertEquals("name:secret@127.0.0.1:3000", a.getEthereumNetStats());
        assertTrue(a.getWhisperEnabled());
        assertEquals("127.0.0.1:6060", a.getPprofAddress());

        assertEquals(a, config(1));
        assertEquals(a.hashCode(), config(1).hashCode());
        assertNotEquals(a, config(2));
        Enodes boot = new Enodes();
        boot.append(new Enode(ENODE));
        a.setBootstrapNodes(boot);
        assertEquals(1, a.getBootstrapNodes().size());
        assertNotEquals(a, config(1));
    }

    @Test void enodeUrlRefused() {
        assertThrows(Exception.class, () -> new Enode(ENODE.replace("enode", "http")));
        assertThrows(Exception.class, () -> new Enode(ENODE.replace("ab@", "@")));
        assertThrows(Exception.class, () -> new Enode(ENODE.replace(":30303", "")));
    }

    @Test void stringsIndexOutOfRange() {
        Strings s = new Strings();
        assertEquals(0, s.size());
        assertEquals("[]", s.toString());
        assertThrows(Exception.class, () -> s.get(0));
        assertThrows(Exception.class, () -> s.set(-1, "eth"));
    }

    @Test void nonceAndSyncProgressStartAtZero() {
        Nonce n = new Nonce();
        assertArrayEquals(new byte[8], n.getBytes());
        assertEquals("0x0000000000000000", n.getHex());
        SyncProgress p = new SyncProgress();
        assertEquals(0, p.getCurrentBlock() + p.getHighestBlock() + p.getKnownStates() + p.getPulledStates() + p.getStartingBlock());
    }
}
