/*
 * Runs a whole app flow against the geth bindings. It starts a first node and passes its enode as
 * the bootstrap list of a second node built from the same NodeConfig, then prints each node's info
 * and its first peer. It then signs a fixed transfer for chain 1 and prints its JSON, hash and
 * sender. Last, it sends one Whisper message from one client to a subscription on another client,
 * with both keyed from the same password.
 */
import geth.*;

/** Plays an app's part: two peered nodes, a signed transaction and one Whisper message. */
public class Example {
    public static void main(String[] args) throws Exception {
        NodeConfig config = new NodeConfig();
        config.setEthereumEnabled(true);
        Node first = new Node("first", config);
        first.start();
        Enodes boot = new Enodes();
        boot.append(new Enode(first.getNodeInfo().getEnode()));
        config.setBootstrapNodes(boot);
        Node second = new Node("second", config);
        second.start();
        for (Node node : new Node[] {first, second}) {
            NodeInfo info = node.getNodeInfo();
            // Reads the first peer, so each node must already have peered with the other when
            // start returns.
            PeerInfo peer = node.getPeersInfo().get(0);
            System.out.println(info.getName() + " " + info.getEnode() + " " + info.getProtocols() + ", peer " + peer.getName() + " at " + peer.getRemoteAddress());
        }

        Transaction tx = new Transaction(9, new Address("0x" + "35".repeat(20)), new BigInt(1000000000000000000L), 21000, new BigInt(20000000000L), null);
        // r || s || recovery id, as the app's signer hands them back for this transaction on chain 1.
        byte[] sig = java.util.HexFormat.of().parseHex("28ef61340bd939bc2195fe537567866003e1a15d3c71ff63e1590620aa636276"
            + "67cbe9d8997f761aecb703304b3800ccf555c9f3dc64214b297fb1966a3b6d83" + "00");
        BigInt chain = new BigInt(1);
        // The same chain id must be handed to getFrom below; TransactionTest shows getFrom with a
        // different chain id throws.
        Transaction signed = tx.withSignature(sig, chain);
        System.out.println(signed.encodeJSON() + "\nhash " + signed.getHash().getHex() + " from " + signed.getFrom(chain).getHex());

        Context ctx = new Context();
        WhisperClient alice = new WhisperClient("ws://alice"), bob = new WhisperClient("ws://bob");
        byte[] topic = {1, 2, 3, 4};
        Criteria criteria = new Criteria(topic);
        // Both clients derive their symmetric key from the password secret, so the key behind
        // alice's post matches the one bob's criteria filter on.
        criteria.setSymKeyID(bob.generateSymmetricKeyFromPassword(ctx, "secret"));
        bob.subscribeMessages(ctx, criteria, m -> System.out.println("bob got: " + new String(m.getPayload())), 16);
        NewMessage message = new NewMessage();
        message.setTopic(topic);
        message.setPayload("hello".getBytes());
        message.setSymKeyID(alice.generateSymmetricKeyFromPassword(ctx, "secret"));
        alice.post(ctx, message);

        first.stop();
        second.stop();
    }
}
