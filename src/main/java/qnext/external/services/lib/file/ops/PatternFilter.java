package qnext.external.services.lib.file.ops;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.path.FilePath;

/**
 * A wildcard (file name globbing) filter.
 */
public class PatternFilter extends FileFilter implements NamedFileFilter {

    /**
     * The regular expression applied to the file name or path.
     */
    private final Pattern pattern;

    /**
     * The visible label of this object. Holds the pattern string
     * unless another description was given.
     */
    private final String description;

    /**
     * Controls the file type accepted by this filter.
     */
    private final boolean acceptDirs;

    /**
     * Controls the file property validated by the filter.
     * - false - file name to be matched
     * - true - file path to be matched (e.g. for specific subtree)
     */
    private final boolean matchPath;

    private static final boolean debugEnabled = false;

    /**
     * Constructs a file filter object from a given Glob pattern.
     * @param globSpec A shell file name mask.
     */
    public PatternFilter(String globSpec) {
        // Defaults are glob syntax, directories always accepted, name-only matching, and the spec
        // as description.
        this(true, globSpec);
    }

    public PatternFilter(boolean isGlob, String globOrRegexSpec) {
        this(isGlob, globOrRegexSpec, true, false, null);
    }

    /**
     * Creates a new glob filter class.
     * @param globSpec The file name globbing string.
     * @param acceptDir Accept directories regardless of the pattern?
     * @param matchPath Match the file path or only the file name?
     */
    public PatternFilter(String globSpec, boolean acceptDir, boolean matchPath) {
        this(true, globSpec, acceptDir, matchPath, null);
    }

    /**
     * Creates a new glob filter class.
     * @param isGlob The spec is a glob rather than a regular expression.
     * @param globSpecOrRegex The file name globbing or regular expression string.
     * @param acceptDirs Accept directories regardless of the pattern.
     * @param matchPath Match the file path or only the file name?
     * @param desc An alternative description for this object. If null, uses the glob.
     */
    public PatternFilter(boolean isGlob, String globSpecOrRegex, boolean acceptDirs, boolean matchPath, String desc) {
        String regex;
        this.matchPath = matchPath;
        this.acceptDirs = acceptDirs;
        description = (null != desc) ? desc : globSpecOrRegex;

        if (true == isGlob) {
            regex = toRegex(globSpecOrRegex);
        } else {
            regex = globSpecOrRegex;
        }

        // Matching ignores case on every platform, including non-ASCII letters.
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /**
     * Transforms a glob spec into a regular expression.
     */
    private static final String toRegex(String globSpec) {
        final int globLength = globSpec.length();
        final char[] glob = globSpec.toCharArray();
        // Each glob character yields at most two regex characters, so twice the length always
        // suffices. For example, "*.c" becomes ".*\.c", 5 characters from 3.
        final char[] regex = new char[globLength * 2];
        int in = 0;
        int out = 0;
        boolean setOpen = false;
        boolean isUnix = false;

        // The glob dialect follows the running platform, not the spec.
        if (false == Desktop.isWindows()) {
            isUnix = true;
        }

        if (true == isUnix) {
            loop1:
            for (; in < globLength; in++) {
                switch (glob[in]) {
                    case '\\':
                        // A leading backslash-tilde pair becomes a plain "~".
                        if (in == 0 && globLength > 1 && glob[1] == '~') {
                            in++;
                            regex[out++] = glob[in];
                            continue loop1;
                        }

                        regex[out++] = '\\';
                        // A backslash before * ? [ or ] stays an escape for that character. Any
                        // other backslash is doubled and matches one literal backslash.
                        if (in < globLength - 1 && "*?[]".indexOf(glob[in + 1]) >= 0) {
                            in++;
                            regex[out++] = glob[in];
                        } else {
                            regex[out++] = '\\';
                        }

                        continue loop1;

                    case '+':
                    case '{':
                    case '<':
                    case '(':
                    case ')':
                    case '^':
                    case '>':
                    case '}':
                    case '$':
                        // Characters with regex meaning are escaped so they match themselves.
                        regex[out++] = '\\';
                        regex[out++] = glob[in];
                        continue loop1;

                    case '.':
                        regex[out++] = '\\';

                        regex[out++] = glob[in];
                        continue loop1;

                    case '*':
                        // Outside a bracket set, "*" becomes ".*". Inside a set it stays a literal
                        // star.
                        if (!setOpen) {
                            regex[out++] = '.';
                        }
                        regex[out++] = glob[in];
                        continue loop1;

                    case '?':
                        // Outside a set, "?" matches any single character. Inside a set it stands
                        // for itself.
                        regex[out++] = (setOpen ? glob[in] : '.');
                        continue loop1;

                    case ']':
                        regex[out++] = glob[in];
                        setOpen = false;
                        continue loop1;

                    case '[':
                        setOpen = true;
                        regex[out++] = glob[in];
                        if (in >= glob.length - 1) {
                            continue loop1;
                        }

                        // "[!" and "[^" both open a negated set. For example, "[!a]*" gives
                        // "[^a].*".
                        switch (glob[in + 1]) {
                            case '^':
                            case '!':
                                regex[out++] = '^';
                                in++;
                                continue loop1;

                            case ']':
                                in++;
                                regex[out++] = glob[in];
                                continue loop1;
                        }

                        continue loop1;

                    default:
                        regex[out++] = glob[in];
                        continue loop1;
                }
            }
        } else {
            // On Windows, brackets are escaped, so [ and ] match themselves and never form a set.
            String STR_SPECIALS = "+()^$.{}[]";
            String specials = STR_SPECIALS;
            int end = globLength;
            // Special Windows case: a trailing "*.*" matches any name
            if (globSpec.endsWith("*.*")) {
                // Dropping the final ".*" leaves "*", so "*.*" becomes ".*" and also matches names
                // without a dot.
                end -= 2;
            }
            for (in = 0; in < end; in++) {
                if (glob[in] == '*') {
                    regex[out++] = '.';
                    regex[out++] = '*';
                } else {
                    if (glob[in] == '\\') {
                        regex[out++] = '\\';
                        regex[out++] = '\\';
                    } else {
                        if (specials.indexOf(glob[in]) >= 0) {
                            regex[out++] = '\\';
                        }
                        // "?" becomes any single character. It is not in the specials list, so it
                        // gets no escape.
                        regex[out++] = (glob[in] == '?') ? '.' : glob[in];
                    }
                }
            }
        }

        return new String(regex, 0, out);
    }


    /**
     * Creates a new compiled regexp based on a filter object.
     * @param wildCard The file matcher expression.
     * @return The new compiled pattern.
     */
    public static Pattern compileGlob(String wildCard) {
        // Uses the one-argument constructor, so the pattern is a case-insensitive glob.
        return (new PatternFilter(wildCard)).pattern;
    }


    /**
     * Accept the name if it matches the pattern field.
     */
    private boolean matchesName(String name) {
        Matcher m = pattern.matcher(name);

        // matches() requires the whole name or path to match, not just a substring.
        if (true == m.matches()) {
            return true;
        }

        return false;
    }

////////////////////////////ent-point methods//////////////////////////////////
    /**
     * FileFilter method - accepts or discards the given file object.
     * Ret: true, if the specified file should be included in a file list.
     */
    @Override
    public boolean accept(File file) {
        // This one method serves both the Swing and the java.io FileFilter contracts. With
        // acceptDirs, any entry FilePath.isLink accepts passes without the pattern. Otherwise the
        // name must match, or with matchPath the whole getPath() string. For example, "*.txt"
        // matches "/a/b.txt", since ".*" also spans separators.
        if (null == file) {
            return false;
        }
        //Directories pass when acceptDirs is set
        if (true == acceptDirs && true == FilePath.isLink(file)) {
            return true;
        }

        //Match the full path or only the file name (child)
        if (false == matchPath) {
            //Direct name match
            return matchesName(file.getName());
        }
        //Match a sub path
        return matchesName(file.getPath());
    }

    /**
     * FilenameFilter method - accepts or discards the given file name
     * in the given directory. If matchPath == false uses only the file name
     * irrespective of the parent directory.
     * @param dir The file's parent directory
     * @param name The file name (not path)
     * @return true, if the file should be included.
     */
    public boolean accept(File dir, String name) {
        // A File is built only for the directory or path test. Otherwise just the name is matched,
        // without touching the file system.
        if (true == acceptDirs || true == matchPath) {
            File f = new File(dir, name);
            return accept(f);
        }
        //Match only the file name (child)
        return matchesName(name);
    }

//-------------------------------support-----------------------------------
    /**
     * Returns the regular expression of this filter.
     */
    public String getPatternString() {
        return pattern.pattern();
    }

    /**
     * Returns the description, by default the original pattern.
     */
    @Override
    public String getDescription() {
        return description;
    }
//------------------------------------------------------------------------------
} //public class PatternFilter
