/*
 * Tests Transaction against a fixed vector. vector builds an unsigned transfer with nonce 9 and
 * gas 21000, signed adds a signature with recovery id 0 for chain 1, and the expected RLP, hash
 * and sender are constants. Other tests cover the field getters, round trips through RLP and JSON,
 * refusal of bad input and bad signatures, TransactOpts, and an empty Transactions list.
 */
package geth;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class TransactionTest {
    static final HexFormat HEX = HexFormat.of();
    static final String TO = "0x3535353535353535353535353535353535353535";
    static final String RS = "28ef61340bd939bc2195fe537567866003e1a15d3c71ff63e1590620aa636276"
        + "67cbe9d8997f761aecb703304b3800ccf555c9f3dc64214b297fb1966a3b6d83";
    /**
     * The expected encoding embeds the two 64-hex-digit halves of RS, the signature's r and s.
     */
    static final String RLP = "f86c098504a817c800825208943535353535353535353535353535353535353535880de0b6b3a76400008025a0"
        + RS.substring(0, 64) + "a0" + RS.substring(64);

    static Transaction vector() {
        return new Transaction(9, new Address(TO), new BigInt(1000000000000000000L), 21000, new BigInt(20000000000L), null);
    }

    static Transaction signed() throws Exception {
        // Appending 00 gives 65 bytes: 32 bytes of r, 32 bytes of s and recovery id 0.
        return vector().withSignature(HEX.parseHex(RS + "00"), new BigInt(1L));
    }

    @Test void fieldsAndCost() {
        Transaction t = vector();
        assertEquals(9, t.getNonce());
        assertEquals(21000, t.getGas());
        assertEquals("20000000000", t.getGasPrice().toString());
        assertEquals("1000000000000000000", t.getValue().toString());
        assertEquals(TO, t.getTo().getHex());
        assertEquals(0, t.getData().length);
        // Cost is value plus gas times price: 1000000000000000000 + 21000 × 20000000000 =
        // 1000000000000000000 + 420000000000000 = 1000420000000000000.
        assertEquals("1000420000000000000", t.getCost().toString());
        assertNull(new Transaction(0, null, null, 0, null, null).getTo());
    }

    @Test void signedTransactionMatchesTheVector() throws Exception {
        Transaction t = signed();
        assertEquals(RLP, HEX.formatHex(t.encodeRLP()));
        assertEquals("0x33469b22e9f636356c4160a87eb19df52b7412e8eac32a4a55ffe88ea8350788", t.getHash().getHex());
        assertEquals("0x9d8a62f656a8d1615c1294fd71e9cfb3e4855a4f", t.getFrom(new BigInt(1L)).getHex());
        // getFrom with chain 2 throws, since the signature was made for chain 1, and an unsigned
        // transaction has no sender.
        assertThrows(Exception.class, () -> t.getFrom(new BigInt(2L)));
        assertThrows(Exception.class, () -> vector().getFrom(new BigInt(1L)));
        // A 64-byte signature has no recovery id byte and is refused.
        assertThrows(Exception.class, () -> vector().withSignature(new byte[64], null));
        Transaction unprotected = vector().withSignature(HEX.parseHex(RS + "01"), null);
        // Signed with no chain id, the transaction gives the same sender whatever chain id getFrom
        // gets, here null and 5.
        assertEquals(unprotected.getFrom(null).getHex(), unprotected.getFrom(new BigInt(5L)).getHex());
    }

    @Test void rlpAndJsonRoundTrips() throws Exception {
        Transaction t = signed();
        // Decoding and encoding again reproduces RLP byte for byte, while JSON is only compared
        // with itself after one round trip.
        assertEquals(RLP, HEX.formatHex(new Transaction(t.encodeRLP()).encodeRLP()));
        assertEquals(t.encodeJSON(), new Transaction(t.encodeJSON()).encodeJSON());
    }

    @Test void malformedInputRefused() throws Exception {
        // f86c0985 is the first four bytes of RLP, so a cut-off encoding is refused; renaming gas
        // to fuel makes the JSON fail too.
        assertThrows(Exception.class, () -> new Transaction(HEX.parseHex("f86c0985")));
        assertThrows(Exception.class, () -> new Transaction(HEX.parseHex("c3010203")));
        assertThrows(Exception.class, () -> new Transaction(signed().encodeJSON().replace("\"gas\"", "\"fuel\"")));
    }

    @Test void transactOptsReadBack() {
        TransactOpts o = new TransactOpts();
        assertNull(o.getValue());
        o.setFrom(new Address(TO));
        o.setGasLimit(21000);
        o.setGasPrice(new BigInt(7L));
        o.setNonce(3);
        o.setValue(new BigInt(11L));
        o.setContext(new Context());
        o.setSigner((from, tx) -> tx);
        // TO is a String, so the left side concatenates it with 21000, 7, 3 and 11. The right side
        // matches only because getGasPrice and getValue print through BigInt.toString as 7 and 11.
        assertEquals(TO + 21000 + 7 + 3 + 11, o.getFrom().getHex() + o.getGasLimit() + o.getGasPrice() + o.getNonce() + o.getValue());
    }

    @Test void emptyTransactions() {
        assertEquals(0, new Transactions().size());
        assertThrows(Exception.class, () -> new Transactions().get(0));
    }
}
