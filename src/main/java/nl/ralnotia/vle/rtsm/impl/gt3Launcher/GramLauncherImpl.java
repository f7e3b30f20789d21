/*
 * Turns each submitted atomic module into a GRAM job and reports its output, status and errors to
 * the caller's Callback. The constructor starts one GASS server with the RTSM's credential; submit
 * registers a numbered pair of output streams on it, builds the RSL string, records the job and
 * requests it on the module's host. setEnvironment sets the environment written into the RSL of
 * later submits, and shutdown cancels unfinished jobs before stopping the GASS server.
 */
package nl.ralnotia.vle.rtsm.impl.gt3Launcher;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.ralnotia.vle.rtsm.LauncherI;
import nl.ralnotia.vle.wfd.AtomicModuleI;

import org.apache.log4j.Logger;
import org.globus.gram.GramJob;
import org.globus.gram.GramJobListener;
import org.globus.io.gass.server.GassServer;
import org.globus.io.gass.server.JobOutputListener;
import org.globus.io.gass.server.JobOutputStream;
import org.ietf.jgss.GSSCredential;

/**
 * Launches each atomic module of one RTSM as a GRAM job with the RTSM's credential. The job runs
 * the module's executable from the module repository, with the module's instance ID as its
 * argument and the connector's environment; its stdout and stderr come back through this
 * launcher's GASS server.
 */
public class GramLauncherImpl implements LauncherI {

	private static Logger mLogger = Logger.getLogger(GramLauncherImpl.class.getName());

	private final GSSCredential cred;
	private final String rtsmId;
	private final URI repositoryURL;
	private final GassServer gassServer;
	private final List<GramJob> jobs = new LinkedList<GramJob>();
	/**
	 * Read and incremented only under the jobs lock, so concurrent submits always get distinct
	 * numbers; the third submit gets 2.
	 */
	private int jobCount = 0;
	/**
	 * Only ever replaced by a fresh copy, never changed in place, so a submit iterating it sees
	 * one whole map.
	 */
	private volatile Map<String, String> environment = new HashMap<String, String>();

	public GramLauncherImpl(GSSCredential cred, String rtsmId, URI repositoryURL) throws IOException {
		this.cred = cred;
		this.rtsmId = rtsmId;
		this.repositoryURL = repositoryURL;
		this.gassServer = new GassServer(cred, 0);
	}

	public void setEnvironment(Map<String, String> env) {
		environment = new HashMap<String, String>(env);
	}

	/**
	 * Each job gets its own pair of GASS streams, labelled with the job's number in this launcher.
	 */
	public void submit(AtomicModuleI task, final Callback callback) {
		try {
			int number;
			synchronized (jobs) {
				number = jobCount++;
			}
			gassServer.registerJobOutputStream("out-" + number, new JobOutputStream(new JobOutputListener() {
				public void outputChanged(String output) {
					callback.stdoutChanged(output);
				}
				public void outputClosed() {
				}
			}));
			gassServer.registerJobOutputStream("err-" + number, new JobOutputStream(new JobOutputListener() {
				public void outputChanged(String output) {
					callback.stderrChanged(output);
				}
				public void outputClosed() {
				}
			}));
			StringBuilder rsl = new StringBuilder("&(executable=");
			rsl.append(quote(repositoryURL.resolve(task.getExecutable()).toString()));
			rsl.append(")(arguments=").append(quote(task.getInstanceID())).append(")(environment=");
			for (Map.Entry<String, String> entry : environment.entrySet()) {
				rsl.append('(').append(quote(entry.getKey())).append(' ').append(quote(entry.getValue())).append(')');
			}
			rsl.append(")(stdout=").append(quote(gassServer.getURL() + "/dev/stdout-" + number));
			rsl.append(")(stderr=").append(quote(gassServer.getURL() + "/dev/stderr-" + number)).append(')');
			mLogger.debug("RTSM " + rtsmId + " submits " + task.getInstanceID() + " to " + task.getHost() + ": " + rsl);

			GramJob job = new GramJob(cred, rsl.toString());
			job.addListener(new GramJobListener() {
				public void statusChanged(GramJob job) {
					callback.statusChanged(job.getStatusAsString());
				}
			});
			// Recorded before the request so that shutdown can find it.
			synchronized (jobs) {
				jobs.add(job);
			}
			// Any exception from here or an earlier step goes to callback.exception, not to the
			// caller.
			job.request(task.getHost());
		} catch (Exception e) {
			callback.exception(e);
		}
	}

	public void shutdown() {
		synchronized (jobs) {
			for (GramJob job : jobs) {
				// Jobs already done or failed are skipped; a failed cancel is logged and the loop
				// moves on to the next job.
				if (job.getStatus() != GramJob.STATUS_DONE && job.getStatus() != GramJob.STATUS_FAILED) {
					try {
						job.cancel();
					} catch (Exception e) {
						mLogger.error("Cannot cancel a job of RTSM " + rtsmId, e);
					}
				}
			}
		}
		gassServer.shutdown();
	}

	private static String quote(String value) {
		// Embedded quotes are doubled, so a"b becomes "a""b"; a null value throws
		// NullPointerException, which submit passes to callback.exception.
		return '"' + value.replace("\"", "\"\"") + '"';
	}
}
