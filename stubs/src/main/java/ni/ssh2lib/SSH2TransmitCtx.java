/* Replacement for the ni.ssh2lib SSH library (not the real one): the members SolsaTo calls. */
package ni.ssh2lib;

public class SSH2TransmitCtx {
    /** the context passed with the request */
    public Object userObj;
    /** set when the request failed */
    public Exception error;
}
