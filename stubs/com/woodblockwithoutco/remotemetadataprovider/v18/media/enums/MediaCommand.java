// Stand-in for com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.MediaCommand (RemoteMetadataProvider library): the commands the helper sends.
package com.woodblockwithoutco.remotemetadataprovider.v18.media.enums;

public enum MediaCommand {
    PLAY, PAUSE, NEXT, PREVIOUS
}
