/*
 * Plain holder for one row's values, set and read through getters and setters.
 */
package es.cynotix.twolines.android.core.model;

/**
 * One saved line: a row of the backups table.
 */
public class Backup {

	private int id;
	private String name;
	/**
	 * The times are boxed Long so a row can be built without them, as LineOperationsTest does for
	 * a line that has only a name.
	 */
	private Long created;
	private Long lastAccess;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCreated() {
		return created;
	}

	public void setCreated(Long created) {
		this.created = created;
	}

	public Long getLastAccess() {
		return lastAccess;
	}

	public void setLastAccess(Long lastAccess) {
		this.lastAccess = lastAccess;
	}
}
