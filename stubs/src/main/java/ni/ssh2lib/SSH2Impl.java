/* Replacement for the ni.ssh2lib SSH library (not the real one): the members SolsaTo calls. */
package ni.ssh2lib;

import java.io.IOException;

public class SSH2Impl {
    public void setTimeout(int milliseconds) {
        throw new UnsupportedOperationException("ni.ssh2lib is not replaced yet");
    }

    public void setUseOneShellChannel(boolean oneShellChannel) {
        throw new UnsupportedOperationException("ni.ssh2lib is not replaced yet");
    }

    public void setPrompt(String prompt) {
        throw new UnsupportedOperationException("ni.ssh2lib is not replaced yet");
    }

    public void asynConnect(String address, int port, String user, String password, SSH2ResponseListener listener,
            Object context) throws IOException {
        throw new UnsupportedOperationException("ni.ssh2lib is not replaced yet");
    }

    public void asynExec(String command, SSH2ResponseListener listener, Object context, int flag) throws IOException {
        throw new UnsupportedOperationException("ni.ssh2lib is not replaced yet");
    }

    public void asynDisconnect(SSH2ResponseListener listener, Object context) throws Exception {
        throw new UnsupportedOperationException("ni.ssh2lib is not replaced yet");
    }
}
