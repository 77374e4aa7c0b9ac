/*
 * Command-line tool that fills an Android skeleton project with the classes, jars, entry points
 * and assets a program needs. main parses flags, reads the RequiredClass, Launchable and Asset
 * elements of each XML root file, then runs a DependencyAnalyzer from the resulting class names,
 * with its okToAdd and searchPastForDependencies hooks driven by the exclude lists. After old jars
 * and class directories are removed, jars under the working directory are copied into libs and the
 * needed class files are either jarred or copied with rsync. Finally it writes the launch lines to
 * assets/launchables and copies the asset files, exiting with 0 when all steps succeed and 1 on
 * failure.
 */
package zaltefen.util.devtools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import prg.innards.util.log.Log;

public class AndroidProjectSetup {

    /**
     * Prints help. It is shown when fewer than two arguments are given or when flag parsing
     * throws.
     */
    protected static void usage() {
        Log.println("Usage:");
        Log.println("AndroidProjectSetup [-quick] [-nopause] [-create_jar] \n\t" +
                "-skeleton skeleton_path\n\t" +
                "[-java_roots JavaRootsFile]\n\t" +
                "[-include java.root.ClassName]");
        Log.println("\t-nopause: don't wait for input after displaying dependencies");
        Log.println("\t-quick: don't look at dependencies from inside jars");
        Log.println("\t-java_roots file: specify java classes to install.");
        Log.println("\t-create_jar: jar classes and copy to skeleton/libs.  otherwise loose classes moved to skeleton/bin/classes");
        Log.println("\t\t may include their launch args, these will be ignored");
        Log.println("\t\t may be specified multiple times, all files will be combined");
        Log.println("\t-include className: specify a single class that should be included");
        Log.println("\t\t include may be specified multiple times, all files will be combined");
        Log.println("\t-skeleton path: specify path to android skeleton project");
        Log.println("\t-exclude_recursive jarName|className|packageName: specify a single jar|class|package that should NOT be included");
        Log.println("\t\t dependencies will NOT be followed through jars, classes, or packages (including subpackages) listed here");
        Log.println("\t\t exclude_recursive may be specified multiple times, all usages will be combined");
        Log.println("\t-exclude jarName|className|packageName: specify a single jar|class|package that should NOT be included");
        Log.println("\t\t dependencies WILL be followed through jars, classes, or packages listed here");
        Log.println("\t\t exclude may be specified multiple times, all usages will be combined");
        Log.println("You must specify at least one required java class (through '-include' or '-java_roots')");
    }

    public static void main(String[] args) {
        // Two is the least that can work, because the required -skeleton flag takes a value.
        if (args.length < 2) {
            usage();
            return;
        }

        // Copied into a LinkedList so flags and their values can be consumed from the front with
        // remove(0).
        List<String> argsList = new LinkedList<String>();
        argsList.addAll(Arrays.asList(args));

        List<String> rootFilesList = new LinkedList<String>();

        // note, these should have individual classes as elements,
        // not "java.util.*"
        List<String> requiredClasses = new LinkedList<String>();

        List<String> excludeRecursiveJars = new LinkedList<String>();
        List<String> excludeRecursivePrefix = new LinkedList<String>();

        List<String> excludeJars = new LinkedList<String>();
        List<String> excludePrefix = new LinkedList<String>();

        // Collects whole Launchable lines, arguments included, to be written to the skeleton's
        // launchables asset at the end.
        List<String> launchables = new LinkedList<String>();

        List<String> assetFiles = new LinkedList<String>();

        String skeletonPath = null;

        // Defaults are to look inside jars, pause before deleting anything and copy loose class
        // files; each flag only switches its setting one way.
        boolean quickMode = false;
        boolean pauseMode = true;
        boolean createJarMode = false;

        try {
            // Only leading arguments that start with "-" are parsed. The first other argument
            // stops parsing, and it and all after it are ignored. Unknown flags are consumed
            // silently. A value flag at the end of the list makes remove(0) throw, which lands in
            // the catch below.
            while (argsList.size() > 0 && argsList.get(0).startsWith("-")) {
                String arg = argsList.remove(0);

                if (arg.equals("-quick")) {
                    quickMode = true;
                }

                if (arg.equals("-nopause")) {
                    pauseMode = false;
                }

                // May be given several times; each path is parsed later as an XML root file.
                if (arg.equals("-java_roots")) {
                    rootFilesList.add(argsList.remove(0));
                }

                // -include names one class to analyse, beside those of the root files.
                if (arg.equals("-include")) {
                    requiredClasses.add(argsList.remove(0));
                }

                if (arg.equals("-skeleton")) {
                    skeletonPath = argsList.remove(0);
                }

                // A value ending in ".jar" is matched against the bare file name of a class's jar;
                // any other value is a class or package name prefix.
                if (arg.equals("-exclude_recursive")) {
                    String p = argsList.remove(0);
                    if (p.endsWith(".jar")) {
                        excludeRecursiveJars.add(p);
                    }
                    else {
                        excludeRecursivePrefix.add(p);
                    }
                }

                if (arg.equals("-exclude")) {
                    String p = argsList.remove(0);
                    if (p.endsWith(".jar")) {
                        excludeJars.add(p);
                    }
                    else {
                        excludePrefix.add(p);
                    }
                }

                if (arg.equals("-create_jar")) {
                    createJarMode = true;
                }
            }
        }
        catch (Throwable t) {
            // Any parse failure, usually a flag with no value, prints the trace and the usage and
            // exits with 1.
            t.printStackTrace();
            usage();
            System.exit(1);
        }


        // Checked before any file work, since every output path below is built from skeletonPath.
        if (skeletonPath == null || skeletonPath.length() == 0 || !new File(skeletonPath).exists()) {
            Log.println("Exiting, skeleton path (" + skeletonPath + ") not set or doesn't exist");
            System.exit(1);
        }

        // Each root file is checked, parsed and merged in turn. A missing file, a parse error, or
        // a file with neither RequiredClass nor Launchable elements ends the run with 1.
        for (String includeFilePath : rootFilesList) {
            if (includeFilePath == null || includeFilePath.length() == 0 || !new File(includeFilePath).exists()) {
                Log.println("Exiting, includeFilePath (" + includeFilePath + ") not set or doesn't exist");
                System.exit(1);
            }



            List<String> includes = new LinkedList<String>();

            Document projectDoc = null;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities from include files
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setExpandEntityReferences(false);
                // A parse error or an unsupported parser feature both reach the catch below and
                // end the run.
                projectDoc = factory.newDocumentBuilder().parse(new File(includeFilePath));
            }
            catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }

            // getElementsByTagName searches the whole document at any depth, so how these elements
            // are nested does not matter.
            NodeList requiredClassNodes = projectDoc.getElementsByTagName("RequiredClass");
            for (int i = 0; i < requiredClassNodes.getLength(); i++) {
                includes.add(requiredClassNodes.item(i).getTextContent().trim());
            }

            NodeList launchableNodes = projectDoc.getElementsByTagName("Launchable");
            for (int i = 0; i < launchableNodes.getLength(); i++) {
                // A launchable line is a class name followed by arguments. The whole line is kept
                // for the launchables asset, while only its first space-separated token becomes a
                // class to analyse.
                String launchableText = launchableNodes.item(i).getTextContent().trim();
                launchables.add(launchableText);
                includes.add(launchableText.split(" ")[0]);
            }

            NodeList assetNodes = projectDoc.getElementsByTagName("Asset");
            for (int i = 0; i < assetNodes.getLength(); i++) {
                assetFiles.add(assetNodes.item(i).getTextContent().trim());
            }


            // Asset elements alone do not count, so a file holding only assets stops the run.
            if (includes.size() == 0) {
                Log.println("No includes in (" + includeFilePath + "), giving up");
                System.exit(1);
                continue;
            }

            // Classes from -include come first and root file classes follow in file order;
            // duplicates are not removed here.
            requiredClasses.addAll(includes);
        }


        // This is reached empty only when neither a root file nor -include was given.
        if (requiredClasses.size() != 0) {
            Log.println("Java Roots:");
            for (String l : requiredClasses) {
                Log.println("\t" + l);
            }
        }
        else {
            Log.println("Error, must specify at least one java class to include (using \"-java_roots File\" or \"-include className\"");
            System.exit(1);
        }


        if (true) {
            List<String> simpleClassNames = new LinkedList<String>();
            Log.println("Simple Java Names:");
            // Reduces each entry to a bare class name by dropping a leading "*" and everything
            // from the first space on, so "*a.b.Main -x" becomes "a.b.Main".
            for (String l : requiredClasses) {
                if (l.startsWith("*")) {
                    l = l.substring(1, l.length());
                }
                l = l.split(" ")[0];
                simpleClassNames.add(l);

                Log.println("\t" + l);
            }


            Log.println("Excluding:");

            Log.println("\tJars, Recursively:");
            for (String l : excludeRecursiveJars) {
                Log.println("\t\t" + l);
            }

            Log.println("\tJars, NonRecusively:");
            for (String l : excludeJars) {
                Log.println("\t\t" + l);
            }

            Log.println("\tClass Prefix, Recusively:");
            for (String l : excludeRecursivePrefix) {
                Log.println("\t\t" + l);
            }

            Log.println("\tClass Prefix, NonRecusively:");
            for (String l : excludePrefix) {
                Log.println("\t\t" + l);
            }

            // The analyser consults these two hooks for each class. Recursive exclusions block
            // both adding a class and following its dependencies, while plain exclusions only
            // block adding it.
            DependencyAnalyzer da = new DependencyAnalyzer()
            {
                @Override
                protected boolean okToAdd(ClassInfo ci) {
                    // Recursive exclusions are checked first, so a recursively excluded class is
                    // never added either.
                    if (!searchPastForDependencies(ci)) {
                        return false;
                    }

                    // Only file names are compared, so an excluded "x.jar" matches a jar of that
                    // name in any directory.
                    if (ci.jarName != null && excludeJars.contains(new java.io.File(ci.jarName).getName())) {
                        return false;
                    }

                    for (String p : excludePrefix) {
                        // Plain prefix test: "a.b" excludes "a.b.C" and every class in packages
                        // beneath a.b.
                        if (ci.className.startsWith(p)) {
                            return false;
                        }
                    }

                    return true;
                }

                @Override
                protected boolean searchPastForDependencies(ClassInfo ci) {
                    if (ci.jarName != null && excludeRecursiveJars.contains(new java.io.File(ci.jarName).getName())) {
                        return false;
                    }

                    for (String p : excludeRecursivePrefix) {
                        if (ci.className.startsWith(p)) {
                            return false;
                        }
                    }

                    return true;
                }
            };

            if (quickMode) {
                Log.println("QuickMode on - not going to look at dependencies of jars");
                da.setLookInsideJars(false);
            }
            else {
                Log.println("Full Search Mode - will look at dependencies through jars");
            }

            try {
                // Any failure during analysis, errors included, exits with 1 before the skeleton
                // is touched.
                da.generateAllDependencies(simpleClassNames);
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(1);
            }

            List<String> jars = da.getRequiredJars();
            Log.println("All Required (non-excluded) Jars:");
            for (String j : jars) {
                Log.println("\t" + j);
            }

            // A jar counts as part of the project when its path string starts with the working
            // directory. Only those are copied; the rest are listed and left out.
            String currentDirectory = System.getProperty("user.dir");

            List<String> systemJars = new LinkedList<String>();
            List<String> projectJars = new LinkedList<String>();

            for (String j : jars) {
                if (j.startsWith(currentDirectory)) {
                    projectJars.add(j);
                }
                else {
                    systemJars.add(j);
                }
            }

            Log.println("System Jars (outside project, will not include in build):");
            if (systemJars.size() != 0) {
                for (String j : systemJars) {
                    Log.println("\t" + j);
                }
            }
            else {
                Log.println("\t(none)");
            }

            Log.println("Project Jars (inside project, will include in build):");
            if (projectJars.size() != 0) {
                for (String j : projectJars) {
                    Log.println("\t" + j);
                }
            }
            else {
                Log.println("\t(none)");
            }

            Log.println();

            // The pause lets the user check the lists above before anything in the skeleton is
            // deleted; ctrl-c here leaves the skeleton unchanged.
            if (pauseMode) {
                Log.println("Press return to continue (ctrl-c to exit).");

                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

                try {
                    reader.readLine();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    System.exit(1);
                }
            }
            else {
                Log.println("\"-pause\" not specified, continuing.");
            }


            //
            // delete old stuff (jars, classes)
            //
            try {
                String jarDestinationDir = skeletonPath + "/libs/";
                File destJarDir = new File(jarDestinationDir);
                if (destJarDir.exists()) {
                    Log.println("Should clean jar directory:" + destJarDir.getCanonicalPath());

                    // Deletes only .jar files directly inside libs, not in its subdirectories. A
                    // failed delete is reported and the run continues.
                    Iterator<File> jarIterator = FileUtils.iterateFiles(destJarDir, new String[]{"jar"}, false);
                    while (jarIterator.hasNext()) {
                        File f = jarIterator.next();

                        Log.println("\tShould delete:" + f.getCanonicalPath());

                        boolean deleted = f.delete();
                        System.out.println(deleted ? "\tdeleted" : "\tWARNING: delete failed!!");
                    }
                }
                else {
                    System.out.println("WARNING: Not cleaning jars \"" + jarDestinationDir + "\", it does not exist!");
                }


                String classDestinationDir = skeletonPath + "/bin/classes/";
                File destClassDir = new File(classDestinationDir);
                if (destClassDir.exists()) {
                    Log.println("Should clean classes directory:" + destClassDir.getCanonicalPath());

                    // Removes every subdirectory of bin/classes and leaves plain files at its top
                    // level. The rsync step refills this directory only when -create_jar is
                    // absent.
                    for (File f : destClassDir.listFiles()) {
                        if (!f.isDirectory()) {
                            continue;
                        }
                        Log.println("\tShould delete:" + f.getCanonicalPath());
                        FileUtils.deleteDirectory(f);
                    }
                }
                else {
                    System.out.println("WARNING: Not cleaning classes dir \"" + classDestinationDir + "\", it does not exist!");
                }


                //
                // copy in project jars
                //
                for (String j : projectJars) {
                    // Project jars are copied in both modes, each under its own file name, so two
                    // jars with the same name from different directories overwrite each other in
                    // libs.
                    File sourceJar = new File(j);
                    String jarName = sourceJar.getName();

                    FileUtils.copyFileToDirectory(sourceJar, destJarDir);
                    Log.println("Should Copy " + sourceJar.getCanonicalPath() + " to " + destJarDir.getCanonicalPath());
                }
            } catch (IOException ioe) {
                // An IO failure during cleaning or copying exits with 1, which can leave the
                // skeleton partly cleaned.
                ioe.printStackTrace();
                System.exit(1);
                return;
            }


            if (createJarMode) {
                // In jar mode the class files are packed into libs/prebuilt.jar next to the copied
                // project jars; otherwise they are copied loose into bin/classes.
                List<String> classFilesForJar = da.getRequiredIndividualClassFilesForJar();

                // Runtime.exec splits this string on whitespace, so the skeleton path and class
                // file paths must not contain spaces. The process writes to this process's
                // output, and a nonzero exit status ends the run with status 1.
                String jarCommand = "jar cvf " + skeletonPath + "/libs/prebuilt.jar";
                for (String classFile : classFilesForJar) {
                    // Each class file becomes one more word of the command.
                    jarCommand += " " + classFile;
                }
                Log.println("Should Exec " + jarCommand);


                try {
                    if (execAndWait(jarCommand) != 0) {
                        Log.println("jar command failed");
                        System.exit(1);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
            else {
                List<String> classFilesForRSync = da.getRequiredIndividualClassFilesForRSync();

                // With -R, rsync keeps the relative path given for each source below bin/classes,
                // so the directories in those paths are recreated there. The same whitespace split
                // as the jar command applies.
                String copyCommand = "rsync -R ";
                for (String classFile : classFilesForRSync) {
                    copyCommand += " " + classFile;
                }
                copyCommand += " " + skeletonPath + "/bin/classes/";
                Log.println("Should Exec " + copyCommand);

                try {
                    // As with the jar command, a nonzero exit status ends the run with 1.
                    if (execAndWait(copyCommand) != 0) {
                        Log.println("rsync command failed");
                        System.exit(1);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        }


        try {
            // This name matches the asset the chooser opens on the device. The file is rewritten
            // in full on every run, so it ends up empty when no Launchable elements were given;
            // classes named only by -include never appear in it.
            String entryPointsFileName = skeletonPath + "/assets/launchables";
            File entryPointsFile = new File(entryPointsFileName);

            Log.println("Copying entry points to " + entryPointsFile.getCanonicalPath());

            // Throws when the file cannot be created, for example when the assets directory is
            // missing, which exits with 1.
            PrintStream ps = new PrintStream(entryPointsFile);

            for (String launchable : launchables) {
                ps.println(launchable);

                Log.println("\t" + launchable);
            }
            ps.flush();
            ps.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.println("Failed to copy entry points");
            System.exit(1);
        }


        // Asset paths are used as given, relative ones against the working directory, and each
        // file is copied flat into assets under its own name.
        if (assetFiles.size() > 0) {
            File assetsDir = new File(skeletonPath + "/assets/");

            try {
                Log.println("Copying asset files to " + assetsDir.getCanonicalPath());

                for (String assetFilename : assetFiles) {
                    File assetFile = new File(assetFilename);
                    Log.println("\t" + assetFile.getCanonicalPath());

                    FileUtils.copyFileToDirectory(assetFile, assetsDir);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                Log.println("Failed to copy asset files");
                System.exit(1);
            }
        }

        // Reached only after every step above has succeeded.
        System.exit(0);
    }


    ///
    /// Read in list of launch-able classes.
    ///
    protected static List<String> readLaunchables(String launchablesFilePath) {
        // Returns the non-empty trimmed lines in file order, or null when the file cannot be
        // opened or read; the reader is closed in every case.
        BufferedReader launchablesReader = null;

        try {
            launchablesReader = new BufferedReader(new FileReader(launchablesFilePath));
            String s;


            List<String> launchables = new LinkedList<String>();

            while ((s = launchablesReader.readLine()) != null) {
                s = s.trim();

                // ignore empty lines
                if (s.length() > 0) {
                    launchables.add(s);
                }
            }


            return launchables;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (launchablesReader != null) {
                try {
                    launchablesReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks until the child ends and returns its exit status. Exceptions from start or waitFor go
     * to the callers, which exit with 1.
     */
    private static int execAndWait(String command) throws IOException, InterruptedException {
        // split on whitespace as Runtime.exec does; the output goes straight to this process's own
        return new ProcessBuilder(command.trim().split("\\s+")).inheritIO().start().waitFor();
    }
}
