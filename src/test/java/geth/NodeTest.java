/*
 * Tests the Node life cycle and peering with real nodes on the local host, each built from
 * CoreTest.config(1) with an optional bootstrap list. The tests show that a repeated start or stop
 * throws, and that NodeInfo ports and addresses agree with the enode URL. They also show that a
 * node bootstrapped from another sees it as a peer from both sides, and that the Ethereum client
 * is there only while the node runs.
 */
package geth;

import static org.junit.jupiter.api.Assertions.*;

import java.net.Socket;
import org.junit.jupiter.api.Test;

class NodeTest {
    static Node node(String datadir, Enodes boot) {
        NodeConfig c = CoreTest.config(1);
        c.setBootstrapNodes(boot);
        return new Node(datadir, c);
    }

    @Test void startAndStop() throws Exception {
        Node n = node("start", null);
        n.start();
        // A second start on a running node throws, and so does a second stop after the node has
        // stopped.
        assertThrows(Exception.class, n::start);
        n.stop();
        assertThrows(Exception.class, n::stop);
    }

    @Test void infoOfStartedNode() throws Exception {
        Node n = node("info", null);
        n.start();
        NodeInfo i = n.getNodeInfo();
        long port = i.getListenerPort();
        // Opening and closing a socket on the reported port proves the node listens there; the
        // Socket constructor throws if nothing accepts.
        new Socket("127.0.0.1", (int) port).close();
        assertEquals(port, i.getDiscoveryPort());
        assertTrue(i.getID().matches("[0-9a-f]{128}"));
        assertEquals("info", i.getName());
        assertEquals("127.0.0.1", i.getIP());
        assertEquals("127.0.0.1:" + port, i.getListenerAddress());
        assertEquals("enode://" + i.getID() + "@127.0.0.1:" + port, i.getEnode());
        n.stop();
    }

    @Test void nodesPeerThroughBootstrapNodes() throws Exception {
        Node a = node("a", null);
        a.start();
        Enodes boot = new Enodes();
        boot.append(new Enode(a.getNodeInfo().getEnode()));
        Node b = node("b", boot);
        b.start();
        PeerInfo seenByB = b.getPeersInfo().get(0);
        assertEquals(a.getNodeInfo().getID(), seenByB.getID());
        assertEquals("a", seenByB.getName());
        // The caps match the Ethereum and Whisper flags that config sets, eth and shh.
        assertEquals("[eth shh]", seenByB.getCaps().toString());
        assertEquals(b.getNodeInfo().getListenerAddress(), seenByB.getLocalAddress());
        assertEquals(a.getNodeInfo().getListenerAddress(), seenByB.getRemoteAddress());
        assertEquals("b", a.getPeersInfo().get(0).getName());
        assertThrows(Exception.class, () -> b.getPeersInfo().get(1));
        a.stop();
        // After a stops, the link is gone from both sides, so the two peer counts sum to zero.
        assertEquals(0, a.getPeersInfo().size() + b.getPeersInfo().size());
    }

    @Test void protocolsAsStrings() throws Exception {
        Strings p = node("p", null).getNodeInfo().getProtocols();
        // The list from getProtocols can be changed in place: replacing index 1 yields [eth les],
        // and the node is never started.
        p.set(1, "les");
        assertEquals("[eth les]", p.toString());
        // A node built from a default NodeConfig reports no protocols.
        assertEquals("[]", new Node("none", new NodeConfig()).getNodeInfo().getProtocols().toString());
    }

    @Test void ethereumClientOnlyWhileRunning() throws Exception {
        Node n = node("client", null);
        n.start();
        assertNotNull(n.getEthereumClient());
        n.stop();
        assertThrows(Exception.class, n::getEthereumClient);
    }
}
