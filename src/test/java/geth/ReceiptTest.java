/*
 * Tests Receipt decoding from JSON and RLP, and the Topics list. The JSON fixture is filled by
 * String.formatted and reuses ADDRESS and TX by index. The RLP form keeps the status, gas, bloom
 * and logs, but the transaction hash comes back as zeros and the contract address as null.
 */
package geth;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ReceiptTest {
    static final String ADDRESS = "0x" + "11".repeat(20), TOPIC = "0x" + "22".repeat(32), TX = "0x" + "44".repeat(32);
    /**
     * 0x and 512 hex digits make 256 bytes, the bloom size, with only the lowest bit of the last
     * byte set.
     */
    static final String BLOOM = "0x" + "0".repeat(510) + "01";
    /**
     * %2$s and %4$s point back to ADDRESS and TX, so the first log's topics are TOPIC and TX, and
     * the second log and contractAddress reuse ADDRESS.
     */
    static final String JSON = """
        {"status":"0x1","cumulativeGasUsed":"0xa410","logsBloom":"%s","logs":[{"address":"%s","topics":["%s","%s"],"data":"0x01"},
        {"address":"%2$s","topics":[],"data":"0x"}],"transactionHash":"%4$s","gasUsed":"0x5208","contractAddress":"%2$s","blockNumber":"0x1"}"""
        .formatted(BLOOM, ADDRESS, TOPIC, TX);

    @Test void jsonReceiptThroughEveryGetter() {
        Receipt r = new Receipt(JSON);
        assertEquals(1, r.getStatus());
        // The JSON gives a status and no root, so the post state is empty.
        assertEquals(0, r.getPostState().length);
        // cumulativeGasUsed 0xa410 is 42000, and gasUsed 0x5208 is 21000.
        assertEquals(42000, r.getCumulativeGasUsed());
        assertEquals(21000, r.getGasUsed());
        assertEquals(BLOOM, r.getBloom().getHex());
        assertEquals(2, r.getLogs().size());
        assertEquals(TX, r.getTxHash().getHex());
        assertEquals(ADDRESS, r.getContractAddress().getHex());
    }

    @Test void jsonAndRlpRoundTrips() throws Exception {
        Receipt r = new Receipt(JSON);
        assertEquals(r.encodeJSON(), new Receipt(r.encodeJSON()).encodeJSON());
        Receipt back = new Receipt(r.encodeRLP());
        assertArrayEquals(r.encodeRLP(), back.encodeRLP());
        assertEquals(1, back.getStatus());
        assertEquals(42000, back.getCumulativeGasUsed());
        assertEquals(BLOOM, back.getBloom().getHex());
        assertEquals(2, back.getLogs().size());
        // Neither the transaction hash nor the contract address survives RLP, so decoding gives 64
        // zero hex digits and null.
        assertEquals("0x" + "0".repeat(64), back.getTxHash().getHex());
        assertNull(back.getContractAddress());
        // Replacing status with a 32-byte root, then encoding and decoding, makes the post state
        // those 32 bytes.
        Receipt rooted = new Receipt(new Receipt(JSON.replace("\"status\":\"0x1\"", "\"root\":\"" + TOPIC + "\"")).encodeRLP());
        assertEquals(32, rooted.getPostState().length);
    }

    @Test void invalidReceiptsRefused() {
        // Renaming logsBloom makes the JSON fail, and a two-byte input is refused as RLP.
        assertThrows(Exception.class, () -> new Receipt(JSON.replace("logsBloom", "bloom")));
        assertThrows(Exception.class, () -> new Receipt(new byte[] {(byte) 0xf9, 1}));
    }

    @Test void topicsFilledAndReplaced() throws Exception {
        Hashes two = new Hashes();
        two.append(new Hash(TOPIC));
        two.append(new Hash(TX));
        // Topics(2L) starts with two empty Hashes lists. set replaces slot 1 and append adds a
        // third, so size is 3 and only indices 0 to 2 are valid.
        Topics t = new Topics(2L);
        t.set(1, two);
        t.append(new Hashes());
        assertEquals(3, t.size());
        assertEquals(0, t.get(0).size());
        assertEquals(2, t.get(1).size());
        assertThrows(Exception.class, () -> t.get(3));
        assertThrows(Exception.class, () -> t.set(-1, two));
        assertThrows(Exception.class, () -> new Hash("0x12"));
    }
}
