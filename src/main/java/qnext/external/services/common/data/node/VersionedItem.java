package qnext.external.services.common.data.node;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidVersion;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.storage.stream.DataReader;
import qnext.external.services.lib.storage.stream.Handler;
import qnext.external.services.lib.storage.stream.Streamable;

/**
 *	This class defines the interface of a data instance not having a content value itself.
 * To be created when subclassed data values are created from incoming data.
 */
public class VersionedItem implements Streamable, Serializable, Comparable, Cloneable {
	// Fields which comprise of the type/data pair
	protected Tuid tuid;			// The item TUID
	/**
	 * Equality, hashing and ordering are all based on this pair.
	 */
	protected DuidVersion duidVersion;			// The Duid/version pair
    private static final Handler nullLock = null;	

	/**
	 * Constructs a versioned item with the defined Tuid and create a new
	 * Duid/version pair for the instance
	 */
	public VersionedItem(Tuid tuid) {
		// Each item built this way gets a new Duid/version pair.
		this(tuid, new DuidVersion());
	}	// VersionedItem

	/**
	 * Constructs a versioned item with the Tuid given by getTuid() and a
	 * Duid/version pair created from the given Duid
	 */
	protected VersionedItem(Duid duid) {
		// Dispatches to the subclass override. Without an override, tuid stays null, because this
		// constructor skips the null checks of the private constructor.
		this.tuid = getTuid();
		this.duidVersion = new DuidVersion(duid);
	}	// VersionedItem

	
	/**
	 * Private constructor which assigns the given type and data pair
	 */
	private VersionedItem(Tuid tuid, DuidVersion duidVersion) {
		// Check instance parameter validity
		if (null == tuid) {
			throw new NullPointerException("tuid");
		}

		if (null == duidVersion) {
			throw new NullPointerException("duid/version pair");
		}

		// Assign type/data to item
		this.tuid = tuid;
		this.duidVersion = duidVersion;
	}	// VersionedItem, private

	/**
	 * Constructs a versioned item with the given Tuid, Duid and version.
	 */
	public VersionedItem(Tuid tuid, Duid duid, DataSettings version) {
		this(tuid, new DuidVersion(duid, version));
	}	// VersionedItem
	
	/**
	 * Clones a versioned item from another item
	 */
	public VersionedItem(VersionedItem item) {
		// Check instance parameter validity
		if (null == item) {
			throw new NullPointerException("Source type/data pair");
		}
		
		try {
			// The pair is copied so that updateVersion on the clone leaves the source unchanged;
			// the tuid is shared.
			duidVersion = (DuidVersion)item.duidVersion.clone();
		}	// try
		catch (CloneNotSupportedException exception) {
			throw new IllegalStateException("Cannot clone "
					+ item.duidVersion, exception);
		}	// catch

		this.tuid = item.tuid;
	}	// VersionedItem

	/**
	 * Returns the Duid/version pair
	 */
	public DuidVersion getDuidVersion() {
		return duidVersion;
	}	// getDuidVersion

	/**
	 * Return the TUID
	 */
	public Tuid getTuid() {
		return tuid;
	}	// getTuid

	/**
	 * Return the DUID of the Duid/version pair
	 */
	public Duid getDuid() {
		return duidVersion.getDuid();
	}	// getDuid

	/**
	 * Return the version of the Duid/version pair 
	 */
	public DataSettings getVersion() {
		return duidVersion.getVersion();
	}	// getVersion
	
	/**
	 * Compare this object to another and return true if they match
	 */
	@Override
	public boolean equals(Object instance) {
		VersionedItem item = (VersionedItem)instance;

		DuidVersion compDuidVersionPair = item.getDuidVersion();
		Tuid compTuid = item.getTuid();

		return (duidVersion.equals(compDuidVersionPair)) 
					&& (tuid.equals(compTuid));
	}	// equals

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return ("TUID=" + tuid.toString()) + " " + duidVersion.toString();	
	}	// toString
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses only the pair; this stays consistent with equals, which requires equal pairs.
		return duidVersion.hashCode();
	}	// hashCode

	/**
	 * Compares the Duid/version pairs of the two items.
	 */
	public int compareTo(Object instance) {
		VersionedItem typeDataPair = (VersionedItem)instance;
		DuidVersion compDuidVersionPair = typeDataPair.getDuidVersion();

		// The tuid is ignored here, so a result of 0 does not imply equals() is true.
		return duidVersion.compareTo(compDuidVersionPair);
	}	// compareTo

	/**
	 * Sets the item's version
	 */
	public void updateVersion(DataSettings version) {
		duidVersion.setVersion(version);
	}	// updateVersion

	/**
	 * Writes the Duid/version pair and the Tuid to the stream.
	 */
    public void writeTo(DataOutputStream convertible) throws IOException {
		// Check parameters for vailidity
		if (null == convertible) {
			throw new NullPointerException("output stream");
		}
		// The pair is written before the tuid; readFrom and readItem read in this same order.
		duidVersion.writeTo(convertible);
		tuid.writeTo(convertible);	// Write the Tuid all the same
	}	// writeTo
		
	/**
	 * Reads the Duid/version pair and checks the Tuid read from the stream.
	 */
    public void readFrom(DataReader convertible)
			throws IOException {
		duidVersion.readFrom(convertible);
		// Compared by reference, not with equals().
		if (Tuid.read(convertible) != tuid) {
			throw new IllegalStateException("Deserialized Tuid differs from the one before.");
		}
	}	// readFrom
	
	/**
	 * readItem - Attempt to read a Duid/version, type/data pair.
	 */
	public static VersionedItem readItem(DataReader convertible)
				throws IOException {
		DuidVersion duidVersion = DuidVersion.read(convertible);
        Tuid typeTuid = Tuid.read(convertible);
		
		// Going through the private constructor rejects a null tuid or pair read from the stream.
		return new VersionedItem(typeTuid, duidVersion);
	}	// readItem

	/**
	 * peekItem - Attempt to read an item and reset the cursor back to 
	 * its original poistion.
	 */
	public static VersionedItem peekItem(DataReader convertible)
				throws IOException {
		// Combined with reset() below, the cursor ends where it started, so the caller can read
		// the same bytes again.
		convertible.mark(0);
		
		// Read the Item
		VersionedItem item = VersionedItem.readItem(convertible);
		
		// Reset the stream
		convertible.reset();
		
		// Return item
		return item;
	}	// peekItem
}	// VersionedItem
