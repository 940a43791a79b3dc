// Stand-in for com.woodblockwithoutco.remotemetadataprovider.media.enums.MediaCommand (RemoteMetadataProvider library): the commands the helper sends.
package com.woodblockwithoutco.remotemetadataprovider.media.enums;

public enum MediaCommand {
    PLAY, PAUSE, NEXT, PREVIOUS
}
