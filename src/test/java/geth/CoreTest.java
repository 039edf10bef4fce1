/*
 * Tests the value classes without starting a node: NodeConfig setters, toString and equality,
 * Enode URL parsing, index checks on Strings, and the zero state of a fresh Nonce and
 * SyncProgress. config builds a fully set NodeConfig, which NodeTest reuses with network id 1.
 */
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
        c.setEthereumNetStats("stats");
        c.setWhisperEnabled(true);
        c.setPprofAddress("pprof");
        return c;
    }

    @Test void nodeConfigSettingsReadBackAndCompare() throws Exception {
        // A fresh NodeConfig leaves the genesis unset, so the getter returns null.
        assertNull(new NodeConfig().getEthereumGenesis());
        NodeConfig a = config(1);
        assertEquals("NodeConfig{BootstrapNodes:null,MaxPeers:25,EthereumEnabled:true,EthereumNetworkID:1,EthereumGenesis:{},"
            + "EthereumDatabaseCache:16,EthereumNetStats:stats,WhisperEnabled:true,PprofAddress:pprof,}", a.toString());
        // Two configs built separately with network id 1 compare equal, while network id 2 makes
        // them differ.
        assertEquals(a, config(1));
        assertNotEquals(a, config(2));
        Enodes boot = new Enodes();
        boot.append(new Enode(ENODE));
        a.setBootstrapNodes(boot);
        assertEquals(1, a.getBootstrapNodes().size());
        // A bootstrap list makes a differ from a config whose list is null, even though
        // Enodes.equals treats every list as equal.
        assertNotEquals(a, config(1));
    }

    @Test void enodeUrlRefused() {
        // Each bad URL changes one part of ENODE: the scheme becomes http, the last two of the 128
        // hex digits of the id are dropped, or the port goes.
        for (String bad : new String[] {ENODE.replace("enode", "http"), ENODE.replace("ab@", "@"), ENODE.replace(":30303", "")}) {
            assertThrows(Exception.class, () -> new Enode(bad));
        }
    }

    @Test void stringsIndexOutOfRange() {
        Strings s = new Strings();
        assertEquals("[]", s.toString());
        // An empty Strings list throws on get(0), and set throws on a negative index.
        assertThrows(Exception.class, () -> s.get(0));
        assertThrows(Exception.class, () -> s.set(-1, "eth"));
    }

    @Test void nonceAndSyncProgressStartAtZero() {
        // A fresh Nonce is eight zero bytes, shown as 0x and sixteen zeros.
        assertEquals("0x0000000000000000", new Nonce().getHex());
        assertArrayEquals(new byte[8], new Nonce().getBytes());
        SyncProgress p = new SyncProgress();
        assertEquals(0, p.getCurrentBlock() + p.getHighestBlock() + p.getKnownStates() + p.getPulledStates() + p.getStartingBlock());
    }
}
