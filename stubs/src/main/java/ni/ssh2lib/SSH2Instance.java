/* Replacement for the ni.ssh2lib SSH library (not the real one): the members SolsaTo calls. */
package ni.ssh2lib;

public class SSH2Instance {
    public SSH2Impl createImplement() {
        return new SSH2Impl();
    }

    /** Nothing to bind: every SSH2Impl shares one SSHD client. */
    public void setInstance(SSH2Impl impl, boolean flag) throws Exception {
    }
}
