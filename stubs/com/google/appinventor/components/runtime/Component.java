// Stand-in for MIT App Inventor (the host, served by no registry here): only what M3u8Player uses.
package com.google.appinventor.components.runtime;

public interface Component {
}
