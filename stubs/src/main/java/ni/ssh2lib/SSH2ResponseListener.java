/* Replacement for the ni.ssh2lib SSH library (not the real one): the members SolsaTo calls. */
package ni.ssh2lib;

public interface SSH2ResponseListener {
    void onResponse(String response, SSH2TransmitCtx ctx);
}
