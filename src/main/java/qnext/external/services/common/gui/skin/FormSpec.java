package qnext.external.services.common.gui.skin;

/**
 * Where the skin of a form is: its frame, the folder and the file of the skin XML.
 */
public interface FormSpec
{
    String getFrameName();

    String getSkinFolder();

    String getSkinFileName();
}
