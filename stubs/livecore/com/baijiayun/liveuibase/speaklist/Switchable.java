// Stand-in for the live UI's switchable view (com.baijiayun.liveuibase.speaklist): a view that can
// take the room's full screen.
package com.baijiayun.liveuibase.speaklist;

public interface Switchable {
}
