package qnext.external.services.common.data;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * Tells whether two versions of a client work together. The table lists, in ascending order, the first
 * versions (four parts) of each compatible range: two versions are compatible when they fall in the
 * same range.
 */
public class VersionChecker
{
	private final int[][] table;

	public VersionChecker(int[][] table)
	{
		this.table = table;
	}

	public boolean isCompatible(String own, String peer)
	{
		return null != own && null != peer && rangeOf(own) == rangeOf(peer);
	}

	/**
	 * Shows the message about incompatible versions over the panel.
	 */
	public void showMessage(SkinAPI skin, JPanel panel, String message)
	{
		JOptionPane.showMessageDialog(panel, message, null, JOptionPane.WARNING_MESSAGE);
	}

	private int rangeOf(String version)
	{
		String[] parts = version.trim().split("\\.");
		int range = -1;

		for (int row = 0; row < table.length; row++)
		{
			int cmp = 0;
			for (int i = 0; i < table[row].length && 0 == cmp; i++)
			{
				cmp = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0, table[row][i]);
			}
			if (0 <= cmp) range = row;
		}
		return range;
	}
}
