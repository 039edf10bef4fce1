// Stand-in for the native library libgojni: a plain in-process replacement for the natives of
// package geth, with no chain and no network beyond 127.0.0.1, doing the real work on what it is
// given. Every object stays in one table for the life of the process; its refnum is its index.
#include <jni.h>
#include <arpa/inet.h>
#include <gmpxx.h>
#include <nettle/sha3.h>
#include <nlohmann/json.hpp>
#include <secp256k1.h>
#include <secp256k1_recovery.h>
#include <unistd.h>
#include <cstring>
#include <map>
#include <mutex>
#include <optional>
#include <random>
#include <set>
#include <stdexcept>
#include <string>
#include <vector>

using std::string;
using json = nlohmann::json;
typedef std::runtime_error E;
typedef std::optional<string> OS;

// ---- shared machinery: object table, proxies, errors, strings, hex

struct Obj {};
static std::vector<Obj*> table;
static std::mutex mu;

static int put(Obj* o) { std::lock_guard<std::mutex> l(mu); table.push_back(o); return table.size() - 1; }

// The object behind a proxy, found through its incRefnum(); null stays null.
template <class T> static T* get(JNIEnv* e, jobject p) {
  if (!p) return nullptr;
  int r = e->CallIntMethod(p, e->GetMethodID(e->GetObjectClass(p), "incRefnum", "()I"));
  std::lock_guard<std::mutex> l(mu);
  return static_cast<T*>(table[r]);
}

// A new proxy of class cls for o, made through its (I)V constructor; null stays null.
static jobject wrap(JNIEnv* e, const char* cls, Obj* o) {
  if (!o) return nullptr;
  jclass c = e->FindClass(cls);
  return e->NewObject(c, e->GetMethodID(c, "<init>", "(I)V"), put(o));
}

// Runs f, turning a C++ exception into a thrown java.lang.Exception.
template <class F> static auto guard(JNIEnv* e, F f) -> decltype(f()) {
  try { return f(); } catch (std::exception& x) { e->ThrowNew(e->FindClass("java/lang/Exception"), x.what()); }
  return decltype(f())();
}

#define FN(R, C, N, ...) extern "C" JNIEXPORT R JNICALL Java_geth_##C##_##N(JNIEnv* e, jobject self, ##__VA_ARGS__)
#define GET(C, N, R, X) FN(R, C, N) { C* o = get<C>(e, self); return X; }
#define SET(C, N, J, X) FN(void, C, N, J v) { C* o = get<C>(e, self); X; }
#define PROP(C, N, J, F) GET(C, get##N, J, o->F) SET(C, set##N, J, o->F = v)
#define JS(C, N, F) GET(C, N, jstring, js(e, o->F))
#define SPROP(C, N, F) JS(C, get##N, F) SET(C, set##N, jstring, o->F = ostr(e, v))
#define OPROP(C, N, K, F) GET(C, get##N, jobject, wrap(e, "geth/" #K, o->F)) SET(C, set##N, jobject, o->F = get<K>(e, v))
#define NEW(C, ...) FN(jint, C, _1_1New) { return put(__VA_ARGS__); }

static string str(JNIEnv* e, jstring s) {
  if (!s) return "";
  const char* c = e->GetStringUTFChars(s, nullptr);
  string r(c);
  e->ReleaseStringUTFChars(s, c);
  return r;
}
static OS ostr(JNIEnv* e, jstring s) { return s ? OS(str(e, s)) : OS(); }
static jstring js(JNIEnv* e, const string& s) { return e->NewStringUTF(s.c_str()); }
static jstring js(JNIEnv* e, const OS& s) { return s ? js(e, *s) : nullptr; }
static string bytes(JNIEnv* e, jbyteArray a) {
  string r(a ? e->GetArrayLength(a) : 0, 0);
  if (a) e->GetByteArrayRegion(a, 0, r.size(), (jbyte*)&r[0]);
  return r;
}
static jbyteArray jb(JNIEnv* e, const string& s) {
  jbyteArray a = e->NewByteArray(s.size());
  e->SetByteArrayRegion(a, 0, s.size(), (const jbyte*)s.data());
  return a;
}

static const char* digits = "0123456789abcdef";
static string hex(const string& b, bool prefix = true) {
  string r = prefix ? "0x" : "";
  for (unsigned char c : b) r += string{digits[c >> 4], digits[c & 15]};
  return r;
}
static int nibble(char c) {
  const char* p = strchr(digits, tolower(c));
  if (!c || !p) throw E("invalid hex");
  return p - digits;
}
// "0x" and hex digits to bytes; n >= 0 asks for exactly n bytes.
static string unhex(const string& s, int n = -1) {
  if (s.compare(0, 2, "0x") || s.size() % 2 || (n >= 0 && s.size() != 2 + 2 * (size_t)n)) throw E("invalid hex: " + s);
  string r;
  for (size_t i = 2; i < s.size(); i += 2) r += char(nibble(s[i]) * 16 + nibble(s[i + 1]));
  return r;
}

// ---- keys

static secp256k1_context* secp = secp256k1_context_create(SECP256K1_CONTEXT_SIGN | SECP256K1_CONTEXT_VERIFY);
static const unsigned char* U(const string& s) { return (const unsigned char*)s.data(); }
static string randomBytes(size_t n) {
  static std::random_device d;
  string r(n, 0);
  for (char& c : r) c = d();
  return r;
}
static string newKey() {
  string k;
  do k = randomBytes(32); while (!secp256k1_ec_seckey_verify(secp, U(k)));
  return k;
}
static string serialize(secp256k1_pubkey& p) {
  unsigned char o[65];
  size_t n = 65;
  secp256k1_ec_pubkey_serialize(secp, o, &n, &p, SECP256K1_EC_UNCOMPRESSED);
  return string((char*)o, n);
}
// The 65-byte uncompressed public key of a private key.
static string publicKey(const string& k) {
  secp256k1_pubkey p;
  if (k.size() != 32 || !secp256k1_ec_pubkey_create(secp, &p, U(k))) throw E("invalid private key");
  return serialize(p);
}

// ---- keccak-256, big-endian numbers, RLP

static string keccak(const string& m) {
  sha3_state st{};
  string p = m + '\x01';
  p.resize((p.size() + 135) / 136 * 136, 0);
  p.back() |= 0x80;
  for (size_t i = 0; i < p.size(); i += 136) {
    for (int j = 0; j < 17; j++) {
      uint64_t w;
      memcpy(&w, &p[i + 8 * j], 8);
      st.a[j] ^= w;  // lanes are little-endian, as is the host
    }
    sha3_permute(&st);
  }
  return string((char*)st.a, 32);
}

static string be(const mpz_class& x) {
  string r(x == 0 ? 0 : (mpz_sizeinbase(x.get_mpz_t(), 2) + 7) / 8, 0);
  mpz_export(&r[0], nullptr, 1, 1, 1, 0, x.get_mpz_t());
  return r;
}
static mpz_class num(const string& b) {
  mpz_class x;
  mpz_import(x.get_mpz_t(), b.size(), 1, 1, 1, 0, b.data());
  return x;
}

static string rlpLength(size_t n, int offset) {
  if (n < 56) return string(1, offset + n);
  string b = be(mpz_class(n));
  return char(offset + 55 + b.size()) + b;
}
static string rlp(const string& b) { return b.size() == 1 && (unsigned char)b[0] < 0x80 ? b : rlpLength(b.size(), 0x80) + b; }
static string rlp(const mpz_class& x) { return rlp(be(x)); }
static string rlpList(const std::vector<string>& items) {
  string p;
  for (auto& i : items) p += i;
  return rlpLength(p.size(), 0xc0) + p;
}

struct Item { bool list; string v; };
// Reads the item at s[i], moving i past it.
static Item rlpItem(const string& s, size_t& i) {
  if (i >= s.size()) throw E("malformed rlp");
  unsigned char b = s[i++];
  if (b < 0x80) return {false, string(1, b)};
  bool list = b >= 0xc0;
  size_t n = b - (list ? 0xc0 : 0x80);
  if (n > 55) {
    size_t k = n - 55;
    if (k > s.size() - i) throw E("malformed rlp");
    n = num(s.substr(i, k)).get_ui();
    i += k;
  }
  if (n > s.size() - i) throw E("malformed rlp");
  i += n;
  return {list, s.substr(i - n, n)};
}
static std::vector<Item> rlpItems(const Item& l) {
  if (!l.list) throw E("malformed rlp: list expected");
  std::vector<Item> r;
  for (size_t i = 0; i < l.v.size();) r.push_back(rlpItem(l.v, i));
  return r;
}
static std::vector<Item> rlpDecode(const string& s) {
  size_t i = 0;
  Item top = rlpItem(s, i);
  if (i != s.size()) throw E("malformed rlp");
  return rlpItems(top);
}
static const string& rlpString(const Item& i) {
  if (i.list) throw E("malformed rlp: string expected");
  return i.v;
}

// ---- JSON fields

static const json* field(const json& j, const char* k) {
  auto i = j.find(k);
  return i == j.end() || i->is_null() ? nullptr : &*i;
}
static string optionalHex(const json& j, const char* k, int n) { return field(j, k) ? unhex(*field(j, k), n) : ""; }
static string quantity(const mpz_class& x) { return "0x" + x.get_str(16); }
static mpz_class quantity(const json& j) {
  string s = j;
  if (s.compare(0, 2, "0x")) throw E("invalid quantity: " + s);
  return mpz_class(s.substr(2), 16);
}

template <class T> struct List : Obj {
  std::vector<T> v;
  T& at(jlong i) {
    if (i < 0 || i >= (jlong)v.size()) throw E("index out of range");
    return v[i];
  }
};
#define SIZE(C) GET(C, size, jlong, (jlong)o->v.size())
#define AT(C, K) FN(jobject, C, get, jlong i) { return guard(e, [&] { return wrap(e, "geth/" #K, get<C>(e, self)->at(i)); }); }
struct Bytes : Obj { string b; };
#define HEX(C) GET(C, getHex, jstring, js(e, hex(o->b)))

// ---- Strings, Nonce, SyncProgress

using Strings = List<string>;
NEW(Strings, new Strings)
FN(jstring, Strings, get, jlong i) { return guard(e, [&] { return js(e, get<Strings>(e, self)->at(i)); }); }
FN(void, Strings, set, jlong i, jstring v) { guard(e, [&] { get<Strings>(e, self)->at(i) = str(e, v); }); }
SIZE(Strings)
FN(jstring, Strings, string) {
  auto& v = get<Strings>(e, self)->v;
  string r = "[";
  for (size_t i = 0; i < v.size(); i++) r += (i ? " " : "") + v[i];
  return js(e, r + "]");
}

using Nonce = Bytes;
NEW(Nonce, new Nonce{{}, string(8, 0)})
GET(Nonce, getBytes, jbyteArray, jb(e, o->b))
HEX(Nonce)

struct SyncProgress : Obj { jlong current = 0, highest = 0, known = 0, pulled = 0, starting = 0; };
NEW(SyncProgress, new SyncProgress)
GET(SyncProgress, getCurrentBlock, jlong, o->current)
GET(SyncProgress, getHighestBlock, jlong, o->highest)
GET(SyncProgress, getKnownStates, jlong, o->known)
GET(SyncProgress, getPulledStates, jlong, o->pulled)
GET(SyncProgress, getStartingBlock, jlong, o->starting)

// ---- Enode, Enodes, NodeConfig

struct Enode : Obj { string id; };
// Reads enode:// + 128 hex digits + @host:port; the ID is kept in lower case.
static Enode* enode(const string& u) {
  size_t c = u.rfind(':');
  if (u.compare(0, 8, "enode://") || u.size() < 140 || u[136] != '@' || c < 138 || c + 1 == u.size() ||
      u.find_first_not_of("0123456789", c + 1) != string::npos || std::stol(u.substr(c + 1)) > 65535)
    throw E("invalid enode: " + u);
  return new Enode{{}, hex(unhex("0x" + u.substr(8, 128)), false)};
}
FN(jint, Enode, _1_1NewEnode, jstring u) { return guard(e, [&] { return put(enode(str(e, u))); }); }

using Enodes = List<Enode*>;
NEW(Enodes, new Enodes)
FN(void, Enodes, append, jobject n) { get<Enodes>(e, self)->v.push_back(get<Enode>(e, n)); }
SIZE(Enodes)

struct NodeConfig : Obj {
  Enodes* boot = nullptr;
  jlong maxPeers = 0;
  jboolean eth = 0;
  jlong networkID = 0;
  OS genesis;
  jlong cache = 0;
  OS netStats;
  jboolean shh = 0;
  OS pprof;
};
FN(jint, NodeConfig, _1_1NewNodeConfig) { return put(new NodeConfig); }
OPROP(NodeConfig, BootstrapNodes, Enodes, boot)
PROP(NodeConfig, MaxPeers, jlong, maxPeers)
PROP(NodeConfig, EthereumEnabled, jboolean, eth)
PROP(NodeConfig, EthereumNetworkID, jlong, networkID)
SPROP(NodeConfig, EthereumGenesis, genesis)
PROP(NodeConfig, EthereumDatabaseCache, jlong, cache)
SPROP(NodeConfig, EthereumNetStats, netStats)
PROP(NodeConfig, WhisperEnabled, jboolean, shh)
SPROP(NodeConfig, PprofAddress, pprof)

// ---- Node, NodeInfo, PeerInfo(s), EthereumClient: in-process nodes listening on 127.0.0.1

struct NodeInfo : Obj { string id, name, ip, listener, enode; jlong port = 0; Strings protocols; };
NEW(NodeInfo, new NodeInfo)
GET(NodeInfo, getDiscoveryPort, jlong, o->port)
JS(NodeInfo, getEnode, enode)
JS(NodeInfo, getID, id)
JS(NodeInfo, getIP, ip)
JS(NodeInfo, getListenerAddress, listener)
GET(NodeInfo, getListenerPort, jlong, o->port)
JS(NodeInfo, getName, name)
GET(NodeInfo, getProtocols, jobject, wrap(e, "geth/Strings", new Strings(o->protocols)))

struct PeerInfo : Obj { string id, name, local, remote; Strings caps; };
NEW(PeerInfo, new PeerInfo)
GET(PeerInfo, getCaps, jobject, wrap(e, "geth/Strings", new Strings(o->caps)))
JS(PeerInfo, getID, id)
JS(PeerInfo, getLocalAddress, local)
JS(PeerInfo, getName, name)
JS(PeerInfo, getRemoteAddress, remote)

using PeerInfos = List<PeerInfo*>;
NEW(PeerInfos, new PeerInfos)
AT(PeerInfos, PeerInfo)
SIZE(PeerInfos)

struct Node : Obj { NodeConfig config; string id, name; int fd = -1, port = 0; std::set<Node*> peers; };
static std::vector<Node*> nodes;
static string address(Node* n) { return "127.0.0.1:" + std::to_string(n->port); }
static Strings protocols(Node* n) {
  Strings s;
  if (n->config.eth) s.v.push_back("eth");
  if (n->config.shh) s.v.push_back("shh");
  return s;
}

FN(jint, Node, _1_1NewNode, jstring datadir, jobject config) {
  Node* n = new Node;
  if (NodeConfig* c = get<NodeConfig>(e, config)) n->config = *c;
  if (n->config.boot) n->config.boot = new Enodes(*n->config.boot);
  n->id = hex(publicKey(newKey()).substr(1), false);
  n->name = str(e, datadir);
  nodes.push_back(n);
  return put(n);
}

// Listens on a port of 127.0.0.1 that the system picks, then peers with each bootstrap node that
// is another running node of this process.
FN(void, Node, start) {
  guard(e, [&] {
    Node* n = get<Node>(e, self);
    if (n->fd >= 0) throw E("node already running");
    sockaddr_in a{};
    a.sin_family = AF_INET;
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    socklen_t l = sizeof a;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0 || bind(fd, (sockaddr*)&a, l) || listen(fd, 16) || getsockname(fd, (sockaddr*)&a, &l)) throw E(strerror(errno));
    n->fd = fd;
    n->port = ntohs(a.sin_port);
    if (n->config.boot)
      for (Enode* b : n->config.boot->v)
        for (Node* p : nodes)
          if (p != n && p->fd >= 0 && p->id == b->id) n->peers.insert(p), p->peers.insert(n);
  });
}

FN(void, Node, stop) {
  guard(e, [&] {
    Node* n = get<Node>(e, self);
    if (n->fd < 0) throw E("node not running");
    close(n->fd);
    n->fd = -1;
    for (Node* p : n->peers) p->peers.erase(n);
    n->peers.clear();
  });
}

GET(Node, getNodeInfo, jobject, wrap(e, "geth/NodeInfo", new NodeInfo{{}, o->id, o->name, "127.0.0.1", address(o), "enode://" + o->id + "@" + address(o), o->port, protocols(o)}))

FN(jobject, Node, getPeersInfo) {
  Node* n = get<Node>(e, self);
  PeerInfos* l = new PeerInfos;
  for (Node* p : n->peers) l->v.push_back(new PeerInfo{{}, p->id, p->name, address(n), address(p), protocols(p)});
  return wrap(e, "geth/PeerInfos", l);
}

FN(jobject, Node, getEthereumClient) {
  return guard(e, [&] {
    Node* n = get<Node>(e, self);
    if (n->fd < 0 || !n->config.eth) throw E("ethereum service not running");
    return wrap(e, "geth/EthereumClient", new Obj);
  });
}

// ---- Address, BigInt, Hash, Context, Transaction(s), TransactOpts

using Address = Bytes;
FN(jint, Address, _1_1NewAddress, jstring h) { return guard(e, [&] { return put(new Address{{}, unhex(str(e, h), 20)}); }); }
HEX(Address)
static Obj* address(const string& b) { return b.empty() ? nullptr : new Address{{}, b}; }

struct BigInt : Obj { mpz_class v; };
FN(jint, BigInt, _1_1NewBigInt, jlong x) { return put(new BigInt{{}, mpz_class(x)}); }
GET(BigInt, string, jstring, js(e, o->v.get_str()))
static mpz_class big(JNIEnv* e, jobject b) { return b ? get<BigInt>(e, b)->v : 0; }
static jobject big(JNIEnv* e, const mpz_class& x) { return wrap(e, "geth/BigInt", new BigInt{{}, x}); }

using Hash = Bytes;
FN(jint, Hash, _1_1NewHash, jstring h) { return guard(e, [&] { return put(new Hash{{}, unhex(str(e, h), 32)}); }); }
HEX(Hash)
static jobject hash(JNIEnv* e, const string& b) { return wrap(e, "geth/Hash", new Hash{{}, b}); }

NEW(Context, new Obj)

// to is empty for a contract creation; v, r and s are zero while unsigned.
struct Transaction : Obj { mpz_class nonce, price, gas, value, v, r, s; string to, data; };
static std::vector<string> unsignedItems(Transaction* t) { return {rlp(t->nonce), rlp(t->price), rlp(t->gas), rlp(t->to), rlp(t->value), rlp(t->data)}; }
static string encode(Transaction* t) {
  auto i = unsignedItems(t);
  i.insert(i.end(), {rlp(t->v), rlp(t->r), rlp(t->s)});
  return rlpList(i);
}

FN(jint, Transaction, _1_1NewTransaction, jlong nonce, jobject to, jobject amount, jlong gasLimit, jobject gasPrice, jbyteArray data) {
  Bytes* a = get<Address>(e, to);
  return put(new Transaction{{}, (unsigned long)nonce, big(e, gasPrice), (unsigned long)gasLimit, big(e, amount), 0, 0, 0, a ? a->b : "", bytes(e, data)});
}
FN(jint, Transaction, _1_1NewTransactionFromRLP, jbyteArray b) {
  return guard(e, [&] {
    auto f = rlpDecode(bytes(e, b));
    for (auto& i : f) rlpString(i);
    if (f.size() != 9 || (f[3].v.size() && f[3].v.size() != 20)) throw E("malformed transaction rlp");
    return put(new Transaction{{}, num(f[0].v), num(f[1].v), num(f[2].v), num(f[4].v), num(f[6].v), num(f[7].v), num(f[8].v), f[3].v, f[5].v});
  });
}
FN(jint, Transaction, _1_1NewTransactionFromJSON, jstring s) {
  return guard(e, [&] {
    json j = json::parse(str(e, s));
    return put(new Transaction{{}, quantity(j.at("nonce")), quantity(j.at("gasPrice")), quantity(j.at("gas")), quantity(j.at("value")),
                               quantity(j.at("v")), quantity(j.at("r")), quantity(j.at("s")), optionalHex(j, "to", 20), unhex(j.at("input"))});
  });
}

GET(Transaction, encodeRLP, jbyteArray, jb(e, encode(o)))
GET(Transaction, encodeJSON, jstring, js(e, json{{"nonce", quantity(o->nonce)}, {"gasPrice", quantity(o->price)}, {"gas", quantity(o->gas)},
    {"value", quantity(o->value)}, {"v", quantity(o->v)}, {"r", quantity(o->r)}, {"s", quantity(o->s)}, {"to", o->to.empty() ? json() : json(hex(o->to))},
    {"input", hex(o->data)}, {"hash", hex(keccak(encode(o)))}}.dump()))
GET(Transaction, getCost, jobject, big(e, o->price * o->gas + o->value))
GET(Transaction, getData, jbyteArray, jb(e, o->data))
GET(Transaction, getGas, jlong, o->gas.get_ui())
GET(Transaction, getGasPrice, jobject, big(e, o->price))
GET(Transaction, getHash, jobject, hash(e, keccak(encode(o))))
GET(Transaction, getNonce, jlong, o->nonce.get_ui())
GET(Transaction, getSigHash, jobject, hash(e, keccak(rlpList(unsignedItems(o)))))
GET(Transaction, getTo, jobject, wrap(e, "geth/Address", address(o->to)))
GET(Transaction, getValue, jobject, big(e, o->value))

// sig is r || s || recovery id; v is id + 27 without a chain ID, else id + 35 + 2 * chainID (EIP-155).
FN(jobject, Transaction, withSignature, jbyteArray sig, jobject chainID) {
  return guard(e, [&] {
    string s = bytes(e, sig);
    if (s.size() != 65) throw E("invalid signature length");
    Transaction* t = new Transaction(*get<Transaction>(e, self));
    t->r = num(s.substr(0, 32));
    t->s = num(s.substr(32, 32));
    t->v = (unsigned char)s[64] + (chainID ? mpz_class(35 + 2 * big(e, chainID)) : mpz_class(27));
    return wrap(e, "geth/Transaction", t);
  });
}

// The sender, recovered from the hash that was signed: the sig hash for v 27 or 28, else the hash of
// the six fields with the chain ID, 0 and 0.
FN(jobject, Transaction, getFrom, jobject chainID) {
  return guard(e, [&] {
    Transaction* t = get<Transaction>(e, self);
    if (t->v < 27) throw E("transaction not signed");
    auto items = unsignedItems(t);
    mpz_class id = t->v - 27;
    if (t->v > 28) {
      mpz_class chain = (t->v - 35) / 2;
      if (!chainID || chain != big(e, chainID)) throw E("invalid chain id for signer");
      items.insert(items.end(), {rlp(chain), rlp(string()), rlp(string())});
      id = t->v - 35 - 2 * chain;
    }
    string r = be(t->r), s = be(t->s), rs = string(32 - r.size(), 0) + r + string(32 - s.size(), 0) + s, h = keccak(rlpList(items));
    secp256k1_ecdsa_recoverable_signature rsig;
    secp256k1_pubkey p;
    if (!secp256k1_ecdsa_recoverable_signature_parse_compact(secp, &rsig, U(rs), id.get_si()) || !secp256k1_ecdsa_recover(secp, &p, &rsig, U(h)))
      throw E("invalid signature");
    return wrap(e, "geth/Address", address(keccak(serialize(p).substr(1)).substr(12)));
  });
}

using Transactions = List<Transaction*>;
NEW(Transactions, new Transactions)
AT(Transactions, Transaction)
SIZE(Transactions)

struct TransactOpts : Obj { Address* from = nullptr; jlong gasLimit = 0; BigInt* price = nullptr; jlong nonce = 0; BigInt* value = nullptr; Obj* context = nullptr; jobject signer = nullptr; };
NEW(TransactOpts, new TransactOpts)
OPROP(TransactOpts, From, Address, from)
PROP(TransactOpts, GasLimit, jlong, gasLimit)
OPROP(TransactOpts, GasPrice, BigInt, price)
PROP(TransactOpts, Nonce, jlong, nonce)
OPROP(TransactOpts, Value, BigInt, value)
SET(TransactOpts, setContext, jobject, o->context = get<Obj>(e, v))
SET(TransactOpts, setSigner, jobject, o->signer = v ? e->NewGlobalRef(v) : nullptr)

// ---- Receipt, Bloom, Logs, Hashes, Topics

using Bloom = Bytes;
HEX(Bloom)

struct Log { string address; std::vector<string> topics; string data; };
using Logs = List<Log>;
SIZE(Logs)

using Hashes = List<string>;
NEW(Hashes, new Hashes)
FN(void, Hashes, append, jobject h) { get<Hashes>(e, self)->v.push_back(get<Hash>(e, h)->b); }
SIZE(Hashes)

// post is empty where the receipt has a status instead; contract is empty where there is none.
struct Receipt : Obj { string post; mpz_class status, cumulative; string bloom = string(256, 0); Logs logs; string tx = string(32, 0), contract; mpz_class used; };

FN(jint, Receipt, _1_1NewReceiptFromJSON, jstring s) {
  return guard(e, [&] {
    json j = json::parse(str(e, s));
    Receipt* r = new Receipt;
    r->post = optionalHex(j, "root", -1);
    if (field(j, "status")) r->status = quantity(j["status"]);
    r->cumulative = quantity(j.at("cumulativeGasUsed"));
    r->bloom = unhex(j.at("logsBloom"), 256);
    for (auto& l : j.at("logs")) {
      Log g{unhex(l.at("address"), 20), {}, unhex(l.at("data"))};
      for (auto& t : l.at("topics")) g.topics.push_back(unhex(t, 32));
      r->logs.v.push_back(g);
    }
    r->tx = unhex(j.at("transactionHash"), 32);
    r->used = quantity(j.at("gasUsed"));
    r->contract = optionalHex(j, "contractAddress", 20);
    return put(r);
  });
}

// A 32-byte first item is a post state, any other a status.
FN(jint, Receipt, _1_1NewReceiptFromRLP, jbyteArray b) {
  return guard(e, [&] {
    auto f = rlpDecode(bytes(e, b));
    if (f.size() != 4) throw E("malformed receipt rlp");
    Receipt* r = new Receipt;
    if (rlpString(f[0]).size() == 32) r->post = f[0].v; else r->status = num(f[0].v);
    r->cumulative = num(rlpString(f[1]));
    r->bloom = rlpString(f[2]);
    for (auto& l : rlpItems(f[3])) {
      auto g = rlpItems(l);
      if (g.size() != 3) throw E("malformed log rlp");
      Log x{rlpString(g[0]), {}, rlpString(g[2])};
      for (auto& t : rlpItems(g[1])) x.topics.push_back(rlpString(t));
      r->logs.v.push_back(x);
    }
    return put(r);
  });
}

FN(jstring, Receipt, encodeJSON) {
  Receipt* r = get<Receipt>(e, self);
  json logs = json::array();
  for (auto& l : r->logs.v) {
    json topics = json::array();
    for (auto& t : l.topics) topics.push_back(hex(t));
    logs.push_back({{"address", hex(l.address)}, {"topics", topics}, {"data", hex(l.data)}});
  }
  json j = {{"cumulativeGasUsed", quantity(r->cumulative)}, {"logsBloom", hex(r->bloom)}, {"logs", logs}, {"transactionHash", hex(r->tx)},
            {"gasUsed", quantity(r->used)}, {"contractAddress", r->contract.empty() ? json() : json(hex(r->contract))}};
  if (r->post.empty()) j["status"] = quantity(r->status); else j["root"] = hex(r->post);
  return js(e, j.dump());
}

// [post state or status, cumulative gas used, bloom, logs], each log [address, [topics...], data].
FN(jbyteArray, Receipt, encodeRLP) {
  Receipt* r = get<Receipt>(e, self);
  std::vector<string> logs;
  for (auto& l : r->logs.v) {
    std::vector<string> topics;
    for (auto& t : l.topics) topics.push_back(rlp(t));
    logs.push_back(rlpList({rlp(l.address), rlpList(topics), rlp(l.data)}));
  }
  return jb(e, rlpList({r->post.empty() ? rlp(r->status) : rlp(r->post), rlp(r->cumulative), rlp(r->bloom), rlpList(logs)}));
}

GET(Receipt, getBloom, jobject, wrap(e, "geth/Bloom", new Bloom{{}, o->bloom}))
GET(Receipt, getContractAddress, jobject, wrap(e, "geth/Address", address(o->contract)))
GET(Receipt, getCumulativeGasUsed, jlong, o->cumulative.get_ui())
GET(Receipt, getGasUsed, jlong, o->used.get_ui())
GET(Receipt, getLogs, jobject, wrap(e, "geth/Logs", new Logs(o->logs)))
GET(Receipt, getPostState, jbyteArray, jb(e, o->post))
GET(Receipt, getStatus, jlong, o->status.get_ui())
GET(Receipt, getTxHash, jobject, hash(e, o->tx))

using Topics = List<Hashes>;
FN(jint, Topics, _1_1NewTopics, jlong size) { return guard(e, [&] { return put(new Topics{{}, std::vector<Hashes>(size)}); }); }
FN(jint, Topics, _1_1NewTopicsEmpty) { return put(new Topics); }
FN(void, Topics, append, jobject h) { get<Topics>(e, self)->v.push_back(*get<Hashes>(e, h)); }
FN(jobject, Topics, get, jlong i) { return guard(e, [&] { return wrap(e, "geth/Hashes", new Hashes(get<Topics>(e, self)->at(i))); }); }
FN(void, Topics, set, jlong i, jobject h) { guard(e, [&] { get<Topics>(e, self)->at(i) = *get<Hashes>(e, h); }); }
SIZE(Topics)

// ---- Whisper: one in-process node per URL, all of them one network

struct Message : Obj { string payload; };
GET(Message, getPayload, jbyteArray, jb(e, o->payload))
using Messages = List<Message*>;
AT(Messages, Message)
SIZE(Messages)

struct Info : Obj { double minPow; jlong maxSize, messages; };
GET(Info, getMinPow, jdouble, o->minPow)
GET(Info, getMaxMessageSize, jlong, o->maxSize)
GET(Info, getMessages, jlong, o->messages)

struct Criteria : Obj { string topic, symKeyID, privateKeyID; };
FN(jint, Criteria, _1_1NewCriteria, jbyteArray topic) { return put(new Criteria{{}, bytes(e, topic)}); }
SET(Criteria, setSymKeyID, jstring, o->symKeyID = str(e, v))
SET(Criteria, setPrivateKeyID, jstring, o->privateKeyID = str(e, v))

struct NewMessage : Obj { string payload, topic, symKeyID, publicKey; };
NEW(NewMessage, new NewMessage)
SET(NewMessage, setPayload, jbyteArray, o->payload = bytes(e, v))
SET(NewMessage, setTopic, jbyteArray, o->topic = bytes(e, v))
SET(NewMessage, setSymKeyID, jstring, o->symKeyID = str(e, v))
SET(NewMessage, setPublicKey, jbyteArray, o->publicKey = bytes(e, v))

// key is the symmetric key, or the public key of the private key; a subscription has a handler.
struct Filter { string topic, key; bool sym; jobject handler; std::vector<Message*> messages; };
struct Whisper : Obj {
  std::map<string, string> keyPairs, symKeys;
  std::map<string, Filter> filters;
  double minPow = 0;
  jlong maxSize = 1048576, posted = 0;
  std::vector<Enode*> trusted;
};
static std::map<string, Whisper*> whispers;

struct Subscription : Obj { Whisper* w = nullptr; string id; };
NEW(Subscription, new Subscription)
FN(void, Subscription, unsubscribe) {
  Subscription* s = get<Subscription>(e, self);
  if (s->w) s->w->filters.erase(s->id);
}

static string newID() { return hex(randomBytes(32), false); }
static string& lookup(std::map<string, string>& m, const string& id) {
  auto i = m.find(id);
  if (i == m.end()) throw E("no key with id " + id);
  return i->second;
}
static string addKey(std::map<string, string>& m, const string& key) {
  string id = newID();
  m[id] = key;
  return id;
}
static string addFilter(Whisper* w, Criteria* c, jobject handler) {
  bool sym = w->symKeys.count(c->symKeyID);
  if (sym == (bool)w->keyPairs.count(c->privateKeyID)) throw E("criteria need exactly one key of this node");
  string id = newID();
  w->filters[id] = Filter{c->topic, sym ? w->symKeys[c->symKeyID] : publicKey(w->keyPairs[c->privateKeyID]), sym, handler};
  return id;
}

#define WFN(R, N, ...) FN(R, WhisperClient, N, jobject ctx, ##__VA_ARGS__)
#define W Whisper* w = get<Whisper>(e, self)
#define WTRY(...) return guard(e, [&] { W; __VA_ARGS__; })

FN(jint, WhisperClient, _1_1NewWhisperClient, jstring url) {
  Whisper*& w = whispers[str(e, url)];
  if (!w) w = new Whisper;
  return put(w);
}

WFN(jstring, addPrivateKey, jbyteArray key) { WTRY(string k = bytes(e, key); publicKey(k); return js(e, addKey(w->keyPairs, k))); }
WFN(jstring, addSymmetricKey, jbyteArray key) {
  WTRY(string k = bytes(e, key); if (k.size() != 32) throw E("symmetric key must be 32 bytes"); return js(e, addKey(w->symKeys, k)));
}
WFN(jstring, deleteKeyPair, jstring id) { WTRY(if (!w->keyPairs.erase(str(e, id))) throw E("no key with that id"); return id); }
WFN(void, deleteMessageFilter, jstring id) { WTRY(if (!w->filters.erase(str(e, id))) throw E("no filter with that id")); }
WFN(void, deleteSymmetricKey, jstring id) { WTRY(if (!w->symKeys.erase(str(e, id))) throw E("no key with that id")); }
WFN(jstring, generateSymmetricKeyFromPassword, jstring pw) { WTRY(return js(e, addKey(w->symKeys, keccak(str(e, pw))))); }
WFN(jobject, getFilterMessages, jstring id) {
  WTRY(auto f = w->filters.find(str(e, id)); if (f == w->filters.end()) throw E("no filter with that id");
       Messages* m = new Messages; m->v.swap(f->second.messages); return wrap(e, "geth/Messages", m));
}
WFN(jobject, getInfo) { W; return wrap(e, "geth/Info", new Info{{}, w->minPow, w->maxSize, w->posted}); }
WFN(jbyteArray, getPrivateKey, jstring id) { WTRY(return jb(e, lookup(w->keyPairs, str(e, id)))); }
WFN(jbyteArray, getPublicKey, jstring id) { WTRY(return jb(e, publicKey(lookup(w->keyPairs, str(e, id))))); }
WFN(jbyteArray, getSymmetricKey, jstring id) { WTRY(return jb(e, lookup(w->symKeys, str(e, id)))); }
WFN(jstring, getVersion) { return js(e, string("6.0")); }
WFN(jboolean, hasKeyPair, jstring id) { W; return w->keyPairs.count(str(e, id)); }
WFN(jboolean, hasSymmetricKey, jstring id) { W; return w->symKeys.count(str(e, id)); }
WFN(void, markTrustedPeer, jstring url) { WTRY(w->trusted.push_back(enode(str(e, url)))); }
WFN(jstring, newKeyPair) { W; return js(e, addKey(w->keyPairs, newKey())); }
WFN(jstring, newMessageFilter, jobject crit) { WTRY(return js(e, addFilter(w, get<Criteria>(e, crit), nullptr))); }
WFN(jstring, newSymmetricKey) { W; return js(e, addKey(w->symKeys, randomBytes(32))); }
WFN(void, setMaxMessageSize, jint size) { W; w->maxSize = size; }
WFN(void, setMinimumPoW, jdouble pow) { W; w->minPow = pow; }
WFN(jobject, subscribeMessages, jobject crit, jobject handler, jlong bufferSize) {
  WTRY(string id = addFilter(w, get<Criteria>(e, crit), e->NewGlobalRef(handler)); return wrap(e, "geth/Subscription", new Subscription{{}, w, id}));
}

// Reaches each filter of every node whose topic and key match; handlers are called once the walk is
// done, so that they may unsubscribe or post.
WFN(jstring, post, jobject message) {
  WTRY(
    NewMessage* m = get<NewMessage>(e, message);
    bool sym = !m->symKeyID.empty();
    if (sym == !m->publicKey.empty()) throw E("message needs exactly one of symKeyID and publicKey");
    string key = sym ? lookup(w->symKeys, m->symKeyID) : m->publicKey;
    if ((jlong)m->payload.size() > w->maxSize) throw E("message too large");
    w->posted++;
    std::vector<std::pair<jobject, Message*>> calls;
    for (auto& n : whispers)
      for (auto& i : n.second->filters) {
        Filter& f = i.second;
        if (f.sym != sym || f.key != key || f.topic != m->topic) continue;
        Message* x = new Message{{}, m->payload};
        if (f.handler) calls.push_back({f.handler, x}); else f.messages.push_back(x);
      }
    for (auto& c : calls)
      e->CallVoidMethod(c.first, e->GetMethodID(e->GetObjectClass(c.first), "onNewMessage", "(Lgeth/Message;)V"), wrap(e, "geth/Message", c.second));
    return js(e, hex(keccak(m->topic + m->payload))));
}
