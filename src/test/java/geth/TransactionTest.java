package geth;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class TransactionTest {
    static final HexFormat HEX = HexFormat.of();
    static final String TO = "0x3535353535353535353535353535353535353535";
    static final String R = "28ef61340bd939bc2195fe537567866003e1a15d3c71ff63e1590620aa636276";
    static final String S = "67cbe9d8997f761aecb703304b3800ccf555c9f3dc64214b297fb1966a3b6d83";
    static final String RLP = "f86c098504a817c800825208943535353535353535353535353535353535353535880de0b6b3a76400008025a0" + R + "a0" + S;

    static Transaction vector() {
        return new Transaction(9, new Address(TO), new BigInt(1000000000000000000L), 21000, new BigInt(20000000000L), null);
    }

    static Transaction signed() throws Exception {
        return vector().withSignature(HEX.parseHex(R + S + "00"), new BigInt(1L));
    }

    @Test void fieldsAndCost() {
        Transaction t = vector();
        assertEquals(9, t.getNonce());
        assertEquals(21000, t.getGas());
        assertEquals("20000000000", t.getGasPrice().toString());
        assertEquals("1000000000000000000", t.getValue().toString());
        assertEquals(TO, t.getTo().getHex());
        assertEquals(0, t.getData().length);
        assertEquals("1000420000000000000", t.getCost().toString());
        assertNull(new Transaction(0, null, null, 0, new BigInt(1L), new byte[] {1}).getTo());
    }

    @Test void signedTransactionMatchesTheVector() throws Exception {
        Transaction t = signed();
        assertEquals(RLP, HEX.formatHex(t.encodeRLP()));
        assertEquals("0x33469b22e9f636356c4160a87eb19df52b7412e8eac32a4a55ffe88ea8350788", t.getHash().getHex());
        assertEquals("0x9d8a62f656a8d1615c1294fd71e9cfb3e4855a4f", t.getFrom(new BigInt(1L)).getHex());
        assertThrows(Exception.class, () -> t.getFrom(new BigInt(2L)));
        assertThrows(Exception.class, () -> vector().getFrom(new BigInt(1L)));
        assertThrows(Exception.class, () -> vector().withSignature(new byte[64], new BigInt(1L)));
    }

    @Test void signedWithoutChainID() throws Exception {
        Transaction t = vector().withSignature(HEX.parseHex(R + S + "01"), null);
        assertEquals(t.getFrom(null).getHex(), t.getFrom(new BigInt(5L)).getHex());
        assertNotEquals("0x9d8a62f656a8d1615c1294fd71e9cfb3e4855a4f", t.getFrom(null).getHex());
    }

    @Test void rlpAndJsonRoundTrips() throws Exception {
        Transaction t = signed();
        assertEquals(RLP, HEX.formatHex(new Transaction(t.encodeRLP()).encodeRLP()));
        Transaction back = new Transaction(t.encodeJSON());
        assertEquals(RLP, HEX.formatHex(back.encodeRLP()));
        assertEquals(t.encodeJSON(), back.encodeJSON());
    }

    @Test void malformedInputRefused() throws Exception {
        assertThrows(Exception.class, () -> new Transaction(HEX.parseHex("f86c0985")));
        assertThrows(Exception.class, () -> new Transaction(HEX.parseHex("c3010203")));
        String json = signed().encodeJSON().replaceFirst("\"gas\":\"0x[0-9a-f]+\",", "");
        assertFalse(json.contains("\"gas\""));
        assertThrows(Exception.class, () -> new Transaction(json));
        assertThrows(Exception.class, () -> new Transaction("{"));
    }

    @Test void transactOptsReadBack() {
        TransactOpts o = new TransactOpts();
        assertNull(o.getFrom());
        assertEquals(0, o.getNonce());
        o.setFrom(new Address(TO));
        o.setGasLimit(21000);
        o.setGasPrice(new BigInt(7L));
        o.setNonce(3);
        o.setValue(new BigInt(11L));
        o.setContext(new Context());
        o.setSigner((from, tx) -> tx);
        assertEquals(TO, o.getFrom().getHex());
        assertEquals(21000, o.getGasLimit());
        assertEquals("7", o.getGasPrice().toString());
        assertEquals(3, o.getNonce());
        assertEquals("11", o.getValue().toString());
    }

    @Test void emptyTransactions() {
        Transactions l = new Transactions();
        assertEquals(0, l.size());
        assertThrows(Exception.class, () -> l.get(0));
    }
}
