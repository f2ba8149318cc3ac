/*
 * Displays CoNLL-X dependency parses in a Swing window: a gold file is read into a list of parses,
 * guess files can be added beside it, and a spinner picks the sentence that a ParsePanel draws
 * inside a scroll pane. Each control leads back to updateParsePanel, which reads the spinner
 * value, gives the gold parse and the selected guess parse to the panel, and fills the token count
 * and accuracy labels. Guess files sit in guessFiles at the same positions as their names in the
 * list model. The navigation buttons scan sentences either for labelled errors against gold or for
 * disagreement between guess files. $$$setupUI$$$ must build the form before anything else touches
 * the components.
 */
package i2.dependencyparser.viewer;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import i2.dependencyparser.CoNLLParseIterator;
import i2.dependencyparser.Parse;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds the form's components together with the loaded parse lists; the root panel global is what
 * main installs as the frame's content pane.
 */
public class Viewer {
  private JSpinner sentenceNr;
  private JScrollPane parsePanel;
  private JPanel global;
  private ParsePanel parseView;
  private JSlider zoom;
  /**
   * Parses read by loadCoNLLGuessFile; updateParsePanel and the navigation methods read guessFiles
   * instead.
   */
  private LinkedList<Parse> parseList;
  /**
   * Gold parses indexed by sentence number; loadCoNLLGoldFile sets the spinner's range from its
   * size.
   */
  private LinkedList<Parse> goldList;
  /**
   * One parse list per added guess file, at the same index as the file's name in guessListModel;
   * removal and reset change both so the indices stay paired.
   */
  private LinkedList<LinkedList<Parse>> guessFiles;
  private JCheckBox labels;
  /**
   * Upper bound on sentences read from any file; it is set in the constructor before the first
   * load, which reads it.
   */
  private int maxSentences;
  private JCheckBox drawPos;
  private boolean hasGuess;
  private JCheckBox drawGuess;
  private JCheckBox drawGold;
  private JButton addGuessFile;
  private JButton removeGuessFile;
  private JList guessList;
  private JFileChooser chooser;
  /**
   * Names shown in guessList; position i names the file whose parses are guessFiles.get(i).
   */
  private DefaultListModel guessListModel;
  private File initGuess;
  private File initGold;
  private JCheckBox drawCPOS;
  private JCheckBox drawLemma;
  private JCheckBox drawFeats;
  private JButton prevError;
  private JButton nextError;
  private JButton prevGuessMismatch;
  private JButton nextGuessMismatch;
  private JLabel tokenCount;
  private JLabel accuracy;
  private JLabel unlabelledAccuracy;


  /**
   * Delegates to the one-argument constructor with a fixed default gold file path.
   */
  public Viewer() {
    this(new File("/group/project/conllx/data/dutch/alpino/train/split_test.conll"));
  }

  public Viewer(File initGold) {
    // Runs first because every later line in the constructor uses components that it assigns.
    $$$setupUI$$$();
    // These fields are set before loadCoNLLGoldFile below, which reads maxSentences, clears
    // guessListModel and calls parseView.setGuess.
    maxSentences = 600;
    hasGuess = false;
    chooser = new JFileChooser("/group/project/conllx/condor_jobs/baseline");
    guessListModel = new DefaultListModel();
    initGuess = new File("/tmp/dutch.baseline.parsed");
    this.initGold = initGold;
    parseView = new ParsePanel();
    guessFiles = new LinkedList<LinkedList<Parse>>();
    guessList.setModel(guessListModel);
    guessList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    parsePanel.setViewportView(parseView);
    parseView.setBackground(Color.WHITE);

    // A missing gold file is printed and the constructor carries on; goldList is then the new
    // empty list, because the load creates it before opening the stream.
    try {
      loadCoNLLGoldFile(initGold);
      updateParsePanel();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }


    // Switching the selected guess file redraws the current sentence against that file.
    guessList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        updateParsePanel();
        parsePanel.getViewport().invalidate();
      }
    });

    removeGuessFile.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e) {
        // guessFiles and guessListModel lose the same index so their positions stay paired;
        // selecting that index again picks the file that moved into the slot.
        int index = guessList.getSelectedIndex();
        if (index == -1) return;
        guessFiles.remove(index);
        guessListModel.remove(index);
        if (guessFiles.size() > 0) {
          guessList.setSelectedIndex(index);
        }
        updateParsePanel();
      }
    });

    addGuessFile.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e) {
        // The dialog opens over the root panel; on approval the file's name goes into the list
        // model and its parses into a new entry of guessFiles.
        int returnVal = chooser.showOpenDialog(global);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
          System.out.println("You chose to open this file: " +
              chooser.getSelectedFile().getName());
          try {
            guessListModel.addElement(chooser.getSelectedFile().getName());
            // The new entry is appended without changing the selection, so the refresh below still
            // shows the previously selected guess file, or none.
            addCoNLLGuessFile(chooser.getSelectedFile());
            updateParsePanel();
          } catch (FileNotFoundException e1) {
            e1.printStackTrace();
          }
        }
      }
    });

    // Error buttons compare the selected guess file with gold by labelled accuracy; mismatch
    // buttons compare all guess files with each other.
    nextError.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        findNextError();
      }
    });
    prevError.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        findPreviousError();
      }
    });

    nextGuessMismatch.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        findNextGuessMismatch();
      }
    });

    prevGuessMismatch.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        findPreviousGuessMismatch();
      }
    });

    // Each display checkbox passes its state to parseView and invalidates the viewport so the
    // view's size is worked out again for the new content.
    labels.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        parseView.setDrawLabels(labels.isSelected());
        parsePanel.getViewport().invalidate();
      }
    });

    drawPos.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        parseView.setDrawPOS(drawPos.isSelected());
        parsePanel.getViewport().invalidate();
      }
    });

    // The checkbox takes the panel's own default before its listener is added, so the two agree at
    // start.
    drawGold.setSelected(parseView.isDrawGold());
    drawGold.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        parseView.setDrawGold(drawGold.isSelected());
        parsePanel.getViewport().invalidate();
      }
    });

    drawGuess.setSelected(parseView.isDrawGuess());
    drawGuess.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        parseView.setDrawGuess(drawGuess.isSelected());
        parsePanel.getViewport().invalidate();
      }
    });

    drawCPOS.setSelected(parseView.isDrawCPos());
    drawCPOS.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        parseView.setDrawCPos(drawCPOS.isSelected());
        parsePanel.getViewport().invalidate();
      }
    });
    
    drawLemma.setSelected(parseView.isDrawLemma());
    drawLemma.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        parseView.setDrawLemma(drawLemma.isSelected());
        parsePanel.getViewport().invalidate();
      }
    });

    drawFeats.setSelected(parseView.isDrawFeats());
    drawFeats.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        parseView.setDrawFeats(drawFeats.isSelected());
        parsePanel.getViewport().invalidate();
      }
    });

    sentenceNr.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // The spinner value is the sentence index, so any change redraws that sentence.
        updateParsePanel();
        parsePanel.getViewport().invalidate();
        // validate follows the invalidate so that parseView's height reflects the new parse before
        // it is read below.
        parsePanel.validate();
        // The view is placed at x 0 and y equal to viewport height minus view height; for example
        // 400 and 250 give y 150.
        int y = parsePanel.getViewport().getHeight() - parseView.getHeight();
        parsePanel.getViewport().setViewPosition(new Point(0, y));
      }
    });

    zoom.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // The slider runs from 1 to 300, so dividing by 100 gives factors 0.01 to 3.0; the default
        // 100 maps to 1.0 and 150 to 1.5.
        int value = zoom.getAccessibleContext().getAccessibleValue().getCurrentAccessibleValue().intValue();
        double zoomFactor = value / 100.0;
        parseView.setZoom(zoomFactor);
        parsePanel.getViewport().invalidate();
      }
    });
  }

  /**
   * Reads the spinner as the sentence index and shows that gold parse and, when a guess file is
   * selected, the guess parse at the same index with its scores; the spinner range from
   * loadCoNLLGoldFile bounds the index by goldList.
   */
  private void updateParsePanel() {
    int sentence = (Integer) sentenceNr.getAccessibleContext().getAccessibleValue().getCurrentAccessibleValue();
    Parse gold = goldList.get(sentence);
    parseView.setGold(gold);
    // The count is one less than the parse's size, so one entry of each Parse is not counted as a
    // token.
    tokenCount.setText(Integer.toString(gold.size() - 1));
    // Both tests are needed because files can be present while none is selected, for example right
    // after adding the first file.
    if (guessFiles.size() > 0 && guessList.getSelectedIndex() != -1) {
      drawGuess.setEnabled(true);
      int index = guessList.getSelectedIndex();
      Parse guess = guessFiles.get(index).get(sentence);
      // true gives the labelled score and false the unlabelled one, feeding the Accuracy and
      // Unlabelled labels.
      double acc = guess.accuracy(gold, true);
      accuracy.setText(Double.toString(acc));
      double accUnlabelled = guess.accuracy(gold, false);
      unlabelledAccuracy.setText(Double.toString(accUnlabelled));
      parseView.setGuess(guess);
    } else {
      // With no selection the guess checkbox is disabled; the accuracy labels and the guess
      // already given to parseView are not changed here.
      drawGuess.setEnabled(false);
    }
    System.out.println("parseView.getHeight() = " + parseView.getHeight());
    System.out.println("parseView.getWidth() = " + parseView.getWidth());
    parsePanel.repaint();
  }

  /**
   * Replaces parseList with up to maxSentences parses and makes the first one parseView's guess,
   * so the file must hold at least one sentence; guessFiles and the guess list are left alone.
   */
  public void loadCoNLLGuessFile(File file) throws FileNotFoundException {
    parseList = new LinkedList<Parse>();
    CoNLLParseIterator parses =
        new CoNLLParseIterator(new FileInputStream(file));
    int i = 0;
    // hasNext is tested before the counter, and i++ < maxSentences passes for i from 0 to 599, so
    // at most 600 parses are added and the iterator is never advanced past them.
    while (parses.hasNext() && i++ < maxSentences)
      parseList.add(parses.next());
    parseView.setGuess(parseList.get(0));
  }

  /**
   * Reads up to maxSentences parses into a new list appended to guessFiles; the caller adds the
   * matching name to guessListModel, which keeps both at the same index.
   */
  public void addCoNLLGuessFile(File file) throws FileNotFoundException {
    LinkedList<Parse> guessParses = new LinkedList<Parse>();
    CoNLLParseIterator parses =
        new CoNLLParseIterator(new FileInputStream(file));
    int i = 0;
    while (parses.hasNext() && i++ < maxSentences)
      guessParses.add(parses.next());
    guessFiles.add(guessParses);
  }

  /**
   * Replaces goldList, resets the spinner range to its indices and drops every guess file, since
   * guess parses are matched to gold by sentence position.
   */
  public void loadCoNLLGoldFile(File file) throws FileNotFoundException {
    goldList = new LinkedList<Parse>();
    CoNLLParseIterator parses =
        new CoNLLParseIterator(new FileInputStream(file));
    int i = 0;
    while (parses.hasNext() && i++ < maxSentences)
      goldList.add(parses.next());
    sentenceNr.setValue(0);
    // the spinner maximum is inclusive, so the last valid index is size - 1
    sentenceNr.setModel(new SpinnerNumberModel(0, 0, Math.max(0, goldList.size() - 1), 1));
    
    // guessFiles and guessListModel are reset together so positions stay paired, and the view's
    // guess is cleared.
    guessFiles = new LinkedList<LinkedList<Parse>>();
    guessListModel.clear();
    parseView.setGuess(null);
  }

  /**
   * Jumps forward to the first sentence after the current one whose labelled accuracy is not
   * exactly 1.0; with no guess file selected it does nothing.
   */
  public void findNextError() {
    boolean errorFound = false;
    int sentence = (Integer) sentenceNr.getAccessibleContext().getAccessibleValue().getCurrentAccessibleValue();

    if (guessList.getSelectedIndex() == -1) return;
    LinkedList<Parse> currentGuessList = guessFiles.get(guessList.getSelectedIndex());

    int index;
    Parse gold, guess;
    // The scan stops at the end of the selected guess list and indexes goldList with the same
    // positions.
    for (index = sentence + 1; index < currentGuessList.size() && !errorFound; index++) {
      gold = goldList.get(index);
      guess = currentGuessList.get(index);
      // Any labelled score other than exactly 1.0 counts as an error.
      errorFound = guess.accuracy(gold, true) != 1.0;
    }
    if (errorFound) {
      // The loop increments index once more after the body that finds an error, so index - 1 is
      // the match: from sentence 3 with an error at 5, index ends at 6 and the spinner goes to 5.
      sentenceNr.setValue(index - 1);
      // Setting the spinner fires its change listener, which also refreshes and scrolls; this call
      // refreshes once more.
      updateParsePanel();
    }
  }

  // finds the next sentence where different guess files disagree
  public void findNextGuessMismatch() {
    boolean errorFound = false;
    int sentence = (Integer) sentenceNr.getAccessibleContext().getAccessibleValue().getCurrentAccessibleValue();
    if (guessList.getSelectedIndex() == -1) return;
    LinkedList<Parse> currentGuessList = guessFiles.get(guessList.getSelectedIndex());

    int index;
    HashSet<Parse> parses;
    for (index = sentence + 1; index < currentGuessList.size() && !errorFound; index++) {
      // Each file's parse for this sentence goes into a set, so more than one member means at
      // least two differ by Parse's equals and hashCode; with a single guess file the set never
      // grows past one and nothing is found.
      parses = new HashSet<Parse>();
      for (LinkedList<Parse> guessFile : guessFiles) {
        parses.add(guessFile.get(index));
      }
      errorFound = parses.size() > 1;
    }
    if (errorFound) {
      // index - 1 undoes the loop's last increment, as in findNextError.
      sentenceNr.setValue(index - 1);
      updateParsePanel();
    }
  }

  /**
   * Mirror of findNextGuessMismatch, scanning from the sentence before the current one down to 0.
   */
  public void findPreviousGuessMismatch() {
    boolean errorFound = false;
    int sentence = (Integer) sentenceNr.getAccessibleContext().getAccessibleValue().getCurrentAccessibleValue();
    if (guessList.getSelectedIndex() == -1) return;
    LinkedList<Parse> currentGuessList = guessFiles.get(guessList.getSelectedIndex());

    int index;
    HashSet<Parse> parses;
    for (index = sentence - 1; index >= 0 && !errorFound; index--) {
      parses = new HashSet<Parse>();
      for (LinkedList<Parse> guessFile : guessFiles) {
        parses.add(guessFile.get(index));
      }
      errorFound = parses.size() > 1;
    }
    if (errorFound) {
      // The loop's last decrement overshoots by one, so index + 1 is the match: from 6 with a
      // mismatch at 4, index ends at 3 and the spinner goes to 4.
      sentenceNr.setValue(index + 1);
      updateParsePanel();
    }
  }

  /**
   * Mirror of findNextError, scanning down to sentence 0 for the nearest sentence whose labelled
   * accuracy is not exactly 1.0.
   */
  public void findPreviousError() {
    boolean errorFound = false;
    int sentence = (Integer) sentenceNr.getAccessibleContext().getAccessibleValue().getCurrentAccessibleValue();

    if (guessList.getSelectedIndex() == -1) return;
    LinkedList<Parse> currentGuessList = guessFiles.get(guessList.getSelectedIndex());

    int index;
    Parse gold, guess;
    for (index = sentence - 1; index >= 0 && !errorFound; index--) {
      gold = goldList.get(index);
      guess = currentGuessList.get(index);
      errorFound = guess.accuracy(gold, true) != 1.0;
    }
    if (errorFound) {
      // index + 1 undoes the loop's last decrement, as in findPreviousGuessMismatch.
      sentenceNr.setValue(index + 1);
      updateParsePanel();
    }
  }


  /**
   * Starts the program: args[1], if given, is the gold file for the constructor, otherwise the
   * default path is used; a frame hosts viewer.global with a File menu whose gold item reloads the
   * gold data.
   */
  public static void main(String[] args) throws FileNotFoundException {
    final JFrame frame = new JFrame("blah");
    // args[0] names a file whose first sentence Parse.loadFromCoNLL reads into sentence; a fixed
    // default path is used without arguments.
    String file = args.length > 0 ? args[0] : "/group/project/conllx/data/german/tiger/train/split_train.conll";
    BufferedReader sentences = new BufferedReader(new FileReader(file));
    Parse sentence = new Parse();
    Parse.loadFromCoNLL(sentences, sentence);
    frame.setSize(1000, 550);
    final ParsePanel panel = new ParsePanel();
    panel.setGuess(sentence);
    final Viewer viewer = args.length > 1 ? new Viewer(new File(args[1])) : new Viewer();
    frame.setContentPane(viewer.global);
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    JMenuItem loadCoNLL = new JMenuItem("Load CoNLL-X Guess File");
    JMenuItem loadCoNLLGold = new JMenuItem("Load CoNLL-X Gold File");

    // One chooser serves both menu items, so each dialog opens in the directory the previous one
    // left.
    final JFileChooser chooser = new JFileChooser("/group/project/conllx/data");
    loadCoNLL.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e) {
        int returnVal = chooser.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          System.out.println("You chose to open this file: " +
              chooser.getSelectedFile().getName());
          try {
            viewer.loadCoNLLGuessFile(chooser.getSelectedFile());
          } catch (FileNotFoundException e1) {
            e1.printStackTrace();
          }

        }
      }
    });

    loadCoNLLGold.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int returnVal = chooser.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          System.out.println("You chose to open this file: " +
              chooser.getSelectedFile().getName());
          try {
            // Guesses are cleared before loading; loadCoNLLGoldFile resets the same state and the
            // guess list model as well.
            viewer.guessFiles = new LinkedList<LinkedList<Parse>>();
            viewer.parseView.setGuess(null);

            viewer.loadCoNLLGoldFile(chooser.getSelectedFile());
            // Redraws sentence 0 of the new gold data and invalidates the viewport so the view is
            // laid out again.
            viewer.updateParsePanel();
            viewer.parsePanel.getViewport().invalidate();
          } catch (FileNotFoundException e1) {
            e1.printStackTrace();
          }
        }
      }
    });

    fileMenu.add(loadCoNLLGold);
    menuBar.add(fileMenu);
    frame.setJMenuBar(menuBar);
    frame.setVisible(true);

    // Closing the window ends the JVM with status 0.
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
  }

  // builds the form's components and layout
  private void $$$setupUI$$$() {
    global = new JPanel();
    // Six rows by three columns: the parse scroll pane spans rows 0 to 4 of column 0, the status
    // bar takes row 5 of column 0, and columns 1 and 2 hold the sentence label and spinner, error
    // buttons, mismatch buttons, display options with zoom, and guess files, top to bottom.
    global.setLayout(new GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    parsePanel = new JScrollPane();
    parsePanel.setFocusTraversalPolicyProvider(true);
    parsePanel.setHorizontalScrollBarPolicy(30);
    global.add(parsePanel, new GridConstraints(0, 0, 5, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(400, -1), null, null));
    parsePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Parse"));
    final JLabel label1 = new JLabel();
    label1.setVerticalAlignment(0);
    label1.setText("Sentence Nr.");
    global.add(label1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel1 = new JPanel();
    // Guess Files panel: the list covers rows 0 and 1, then the add and remove buttons take rows 2
    // and 3.
    panel1.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    global.add(panel1, new GridConstraints(4, 1, 2, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Guess Files"));
    final Container panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.add(panel2, new GridConstraints(0, 0, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    guessList = new JList();
    panel2.add(guessList, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(70, 50), null));
    addGuessFile = new JButton();
    addGuessFile.setActionCommand("Add Guess");
    addGuessFile.setText("Add Guess File");
    panel1.add(addGuessFile, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    removeGuessFile = new JButton();
    removeGuessFile.setText("Remove Guess File");
    panel1.add(removeGuessFile, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    global.add(panel3, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Zoom"));
    // Range 1 to 300 starting at 100; the zoom listener divides the value by 100.
    zoom = new JSlider();
    zoom.setMinorTickSpacing(10);
    zoom.setPaintTicks(true);
    zoom.setMaximum(300);
    zoom.setExtent(0);
    zoom.setValue(100);
    zoom.setPaintLabels(false);
    zoom.setMajorTickSpacing(50);
    zoom.setOrientation(1);
    zoom.setMinimum(1);
    panel3.add(zoom, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel4 = new JPanel();
    // Eight rows: Gold, Guess, Labels, POS, CPOS, Lemma and Feats checkboxes in rows 0 to 6, and a
    // spacer panel in row 7 that takes the extra height.
    panel4.setLayout(new GridLayoutManager(8, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    global.add(panel4, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Display"));
    drawGuess = new JCheckBox();
    drawGuess.setText("Guess");
    panel4.add(drawGuess, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    labels = new JCheckBox();
    labels.setText("Labels");
    panel4.add(labels, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    drawGold = new JCheckBox();
    drawGold.setText("Gold");
    panel4.add(drawGold, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    drawPos = new JCheckBox();
    drawPos.setText("POS");
    panel4.add(drawPos, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Container panel5 = new JPanel();
    panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel4.add(panel5, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel5.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    drawCPOS = new JCheckBox();
    drawCPOS.setText("CPOS");
    panel4.add(drawCPOS, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    drawLemma = new JCheckBox();
    drawLemma.setText("Lemma");
    panel4.add(drawLemma, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    drawFeats = new JCheckBox();
    drawFeats.setText("Feats");
    panel4.add(drawFeats, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    // Held at 70 pixels wide; loadCoNLLGoldFile replaces its model with the gold index range.
    sentenceNr = new JSpinner();
    global.add(sentenceNr, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(70, -1), new Dimension(70, -1)));
    final JPanel panel6 = new JPanel();
    // Both navigation panels use equal-width columns, with "-" for previous and "+" for next.
    panel6.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
    global.add(panel6, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel6.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Error"));
    prevError = new JButton();
    prevError.setText("-");
    panel6.add(prevError, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    nextError = new JButton();
    nextError.setText("+");
    panel6.add(nextError, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel7 = new JPanel();
    panel7.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
    global.add(panel7, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel7.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Guess Mismatches"));
    prevGuessMismatch = new JButton();
    prevGuessMismatch.setText("-");
    panel7.add(prevGuessMismatch, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    nextGuessMismatch = new JButton();
    nextGuessMismatch.setText("+");
    panel7.add(nextGuessMismatch, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Container panel8 = new JPanel();
    // Seven columns: Tokens and its count, Accuracy and its value, Unlabelled and its value, then
    // a spacer that takes the remaining width.
    panel8.setLayout(new GridLayoutManager(1, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
    global.add(panel8, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 0, new Dimension(-1, 20), null, null));
    final JLabel label2 = new JLabel();
    label2.setText("Tokens");
    panel8.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    tokenCount = new JLabel();
    // updateParsePanel rewrites tokenCount on every refresh, and the two accuracy labels only
    // while a guess file is selected.
    tokenCount.setText("20");
    panel8.add(tokenCount, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer2 = new Spacer();
    panel8.add(spacer2, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    unlabelledAccuracy = new JLabel();
    unlabelledAccuracy.setText("1.0");
    panel8.add(unlabelledAccuracy, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label3 = new JLabel();
    label3.setText("Accuracy");
    panel8.add(label3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    accuracy = new JLabel();
    accuracy.setText("1.0");
    panel8.add(accuracy, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label4 = new JLabel();
    label4.setText("Unlabelled");
    panel8.add(label4, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }
}
