package qnext.external.services.common.gui.skin;

/**
 * The model of a skin that a form shows.
 */
public interface SkinModel
{
}
