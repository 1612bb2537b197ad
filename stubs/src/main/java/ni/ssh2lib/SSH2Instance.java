/* Replacement for the ni.ssh2lib SSH library (not the real one): the members SolsaTo calls. */
package ni.ssh2lib;

public class SSH2Instance {
    public SSH2Impl createImplement() {
        throw new UnsupportedOperationException("ni.ssh2lib is not replaced yet");
    }

    public void setInstance(SSH2Impl impl, boolean flag) throws Exception {
        throw new UnsupportedOperationException("ni.ssh2lib is not replaced yet");
    }
}
