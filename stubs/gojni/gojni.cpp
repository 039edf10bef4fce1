// Stand-in for the native library libgojni: the JNI side of package geth, written as a plain
// in-process replacement. No chain and no network beyond 127.0.0.1; each call does the real work
// on what it is given. Every object stays in one table for the life of the process, and its
// refnum is its index there.
#include <jni.h>
#include <arpa/inet.h>
#include <secp256k1.h>
#include <unistd.h>
#include <cstring>
#include <mutex>
#include <optional>
#include <random>
#include <set>
#include <stdexcept>
#include <string>
#include <vector>

using std::string;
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
#define GET(C, T, N, R, X) FN(R, C, N) { T* o = get<T>(e, self); return X; }
#define SET(C, T, N, J, X) FN(void, C, N, J v) { T* o = get<T>(e, self); X; }
#define PROP(C, T, N, J, F) GET(C, T, get##N, J, o->F) SET(C, T, set##N, J, o->F = v)
#define SPROP(C, T, N, F) GET(C, T, get##N, jstring, js(e, o->F)) SET(C, T, set##N, jstring, o->F = ostr(e, v))
#define OPROP(C, T, N, K, F) GET(C, T, get##N, jobject, wrap(e, "geth/" #K, o->F)) SET(C, T, set##N, jobject, o->F = get<K>(e, v))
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

static secp256k1_context* ctx = secp256k1_context_create(SECP256K1_CONTEXT_SIGN | SECP256K1_CONTEXT_VERIFY);
static const unsigned char* U(const string& s) { return (const unsigned char*)s.data(); }
static string randomBytes(size_t n) {
  static std::random_device d;
  string r(n, 0);
  for (char& c : r) c = d();
  return r;
}
static string newKey() {
  string k;
  do k = randomBytes(32); while (!secp256k1_ec_seckey_verify(ctx, U(k)));
  return k;
}
static string serialize(secp256k1_pubkey& p) {
  unsigned char o[65];
  size_t n = 65;
  secp256k1_ec_pubkey_serialize(ctx, o, &n, &p, SECP256K1_EC_UNCOMPRESSED);
  return string((char*)o, n);
}
// The 65-byte uncompressed public key of a private key.
static string publicKey(const string& k) {
  secp256k1_pubkey p;
  if (k.size() != 32 || !secp256k1_ec_pubkey_create(ctx, &p, U(k))) throw E("invalid private key");
  return serialize(p);
}

template <class T> struct List : Obj {
  std::vector<T> v;
  T& at(jlong i) {
    if (i < 0 || i >= (jlong)v.size()) throw E("index out of range");
    return v[i];
  }
};
#define SIZE(C) GET(C, C, size, jlong, (jlong)o->v.size())
struct Bytes : Obj { string b; };
#define HEX(C) GET(C, Bytes, getHex, jstring, js(e, hex(o->b)))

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
GET(Nonce, Nonce, getBytes, jbyteArray, jb(e, o->b))
HEX(Nonce)

struct SyncProgress : Obj { jlong current = 0, highest = 0, known = 0, pulled = 0, starting = 0; };
NEW(SyncProgress, new SyncProgress)
GET(SyncProgress, SyncProgress, getCurrentBlock, jlong, o->current)
GET(SyncProgress, SyncProgress, getHighestBlock, jlong, o->highest)
GET(SyncProgress, SyncProgress, getKnownStates, jlong, o->known)
GET(SyncProgress, SyncProgress, getPulledStates, jlong, o->pulled)
GET(SyncProgress, SyncProgress, getStartingBlock, jlong, o->starting)

// ---- Enode, Enodes, NodeConfig

struct Enode : Obj { string url, id; };
// Reads enode:// + 128 hex digits + @host:port; the ID is kept in lower case.
static Enode* enode(const string& u) {
  size_t c = u.rfind(':');
  if (u.compare(0, 8, "enode://") || u.size() < 140 || u[136] != '@' || c < 138 || c + 1 == u.size() ||
      u.find_first_not_of("0123456789", c + 1) != string::npos || std::stol(u.substr(c + 1)) > 65535)
    throw E("invalid enode: " + u);
  return new Enode{{}, u, hex(unhex("0x" + u.substr(8, 128)), false)};
}
FN(jint, Enode, _1_1NewEnode, jstring u) { return guard(e, [&] { return put(enode(str(e, u))); }); }

using Enodes = List<Enode*>;
NEW(Enodes, new Enodes)
FN(void, Enodes, append, jobject n) { get<Enodes>(e, self)->v.push_back(get<Enode>(e, n)); }
SIZE(Enodes)

struct Config : Obj {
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
FN(jint, NodeConfig, _1_1NewNodeConfig) { return put(new Config); }
OPROP(NodeConfig, Config, BootstrapNodes, Enodes, boot)
PROP(NodeConfig, Config, MaxPeers, jlong, maxPeers)
PROP(NodeConfig, Config, EthereumEnabled, jboolean, eth)
PROP(NodeConfig, Config, EthereumNetworkID, jlong, networkID)
SPROP(NodeConfig, Config, EthereumGenesis, genesis)
PROP(NodeConfig, Config, EthereumDatabaseCache, jlong, cache)
SPROP(NodeConfig, Config, EthereumNetStats, netStats)
PROP(NodeConfig, Config, WhisperEnabled, jboolean, shh)
SPROP(NodeConfig, Config, PprofAddress, pprof)

// ---- Node, NodeInfo, PeerInfo(s), EthereumClient: in-process nodes listening on 127.0.0.1

struct NodeInfo : Obj { string id, name, ip, listener, enode; jlong port = 0; Strings protocols; };
NEW(NodeInfo, new NodeInfo)
GET(NodeInfo, NodeInfo, getDiscoveryPort, jlong, o->port)
GET(NodeInfo, NodeInfo, getEnode, jstring, js(e, o->enode))
GET(NodeInfo, NodeInfo, getID, jstring, js(e, o->id))
GET(NodeInfo, NodeInfo, getIP, jstring, js(e, o->ip))
GET(NodeInfo, NodeInfo, getListenerAddress, jstring, js(e, o->listener))
GET(NodeInfo, NodeInfo, getListenerPort, jlong, o->port)
GET(NodeInfo, NodeInfo, getName, jstring, js(e, o->name))
GET(NodeInfo, NodeInfo, getProtocols, jobject, wrap(e, "geth/Strings", new Strings(o->protocols)))

struct PeerInfo : Obj { string id, name, local, remote; Strings caps; };
NEW(PeerInfo, new PeerInfo)
GET(PeerInfo, PeerInfo, getCaps, jobject, wrap(e, "geth/Strings", new Strings(o->caps)))
GET(PeerInfo, PeerInfo, getID, jstring, js(e, o->id))
GET(PeerInfo, PeerInfo, getLocalAddress, jstring, js(e, o->local))
GET(PeerInfo, PeerInfo, getName, jstring, js(e, o->name))
GET(PeerInfo, PeerInfo, getRemoteAddress, jstring, js(e, o->remote))

using PeerInfos = List<PeerInfo*>;
NEW(PeerInfos, new PeerInfos)
FN(jobject, PeerInfos, get, jlong i) { return guard(e, [&] { return wrap(e, "geth/PeerInfo", get<PeerInfos>(e, self)->at(i)); }); }
SIZE(PeerInfos)

struct Node : Obj { Config config; string id, name; int fd = -1, port = 0; std::set<Node*> peers; };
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
  if (Config* c = get<Config>(e, config)) n->config = *c;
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

GET(Node, Node, getNodeInfo, jobject, wrap(e, "geth/NodeInfo", new NodeInfo{{}, o->id, o->name, "127.0.0.1", address(o), "enode://" + o->id + "@" + address(o), o->port, protocols(o)}))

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
