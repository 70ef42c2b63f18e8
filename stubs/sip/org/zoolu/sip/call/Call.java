// Stand-in for org.zoolu.sip.call.Call: the call that CallListener callbacks name (see ExtendedCall).
package org.zoolu.sip.call;

public abstract class Call {
}
